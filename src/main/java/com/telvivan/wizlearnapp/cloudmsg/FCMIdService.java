/*
 * Empty subclass of the Firebase instance ID service that adds no behaviour of its own.
 */
package com.telvivan.wizlearnapp.cloudmsg;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FCMIdService extends FirebaseInstanceIdService {
}
