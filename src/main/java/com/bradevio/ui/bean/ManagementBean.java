package com.bradevio.ui.bean;

/**
 * Held as a field by ManagementFragment and never filled, so it has no members.
 */
public class ManagementBean {

}
