/*
 * Declares an empty class with no fields, methods or constructor of its own.
 */
package com.bradevio.ui.bean;

public class updateBean {
}
