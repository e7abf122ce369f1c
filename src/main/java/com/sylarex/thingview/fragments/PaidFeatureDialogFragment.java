/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.sylarex.thingview.fragments;

public class PaidFeatureDialogFragment {}
