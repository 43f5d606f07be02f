/*
 * Subclass of ImageLoader that adds nothing and inherits all its behaviour.
 */
package com.acme.hsrpkyccustomer.capturephoto;

public class PhotoLoader extends ImageLoader {
}
