package com.telvivan.wizlearnapp.Activities;

class LessonSubEmptyCallback extends b.e.a.a_2 {
  LessonSubEmptyCallback(LessonSubActivity activity) {
  }

  /**
   * Ignores the reply completely.
   */
  @Override
  public void a(String s, Object error) {
  }
}
