/*
 * Adds no behavior to WebChromeClient; the AudioActivity argument is ignored.
 */
package com.telvivan.wizlearnapp.Activities;

import android.webkit.WebChromeClient;

class AudioChromeClient extends WebChromeClient
{
	AudioChromeClient (AudioActivity audioActivity) { }
}
