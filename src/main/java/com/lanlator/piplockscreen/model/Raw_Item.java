package com.lanlator.piplockscreen.model;

/**
 * An item of the home screen's grid list; it carries no data.
 */
public class Raw_Item {
}
