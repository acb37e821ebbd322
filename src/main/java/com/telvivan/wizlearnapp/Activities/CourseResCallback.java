package com.telvivan.wizlearnapp.Activities;

import b.e.a.a_2;

class CourseResCallback extends a_2
{
  /**
   * The activity argument is not kept, and a() ignores both of its arguments.
   */
  CourseResCallback(CourseResActivity paramCourseResActivity) {}
  
  public void a(String strId, Object obj) {
  }
}
