// Stand-in for a Google Analytics tracker: it keeps the hits it is given and sends nothing.
package com.google.android.gms.analytics;

public class Tracker extends i {
}
