/*
 * Holds a label string and a selected flag that starts false and is marked @NotParsed.
 */
package com.telvivan.wizlearnapp.Objects;

import com.telvivan.wizlearnapp.util.NotParsed;

public class ListItem
{
    public String label;
    @NotParsed
    public boolean selected = false;
}
