/*
 * Declares an empty class with no fields or methods, only the implicit default constructor.
 */
package com.dratetro.pdfsign;

public class PKCS7 {
}
