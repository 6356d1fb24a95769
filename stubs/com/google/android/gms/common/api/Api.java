// Stand-in for Google Play services' API key object that a client is built with.
package com.google.android.gms.common.api;

public class Api {
}
