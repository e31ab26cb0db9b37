// Stand-in for Google Play Services' Api (not served by any registry): names an API a client uses.
package com.google.android.gms.common.api;

public class Api {
}
