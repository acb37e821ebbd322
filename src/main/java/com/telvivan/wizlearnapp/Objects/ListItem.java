package com.telvivan.wizlearnapp.Objects;

import b.b.a.a.a_2;

public class ListItem
{
    public String label;
    /**
     * selected starts false for every new item; label has no default.
     */
    @a_2
    public boolean selected = false;
}
