package com.gartaro.djapp;

import app.midi.MidiDeviceListener;

/**
 * Sets TopFragment's controller, which it needs before tap notes are sent.
 */
public abstract class TopFragmentInjector {
  public static void injectController(TopFragment target, MidiDeviceListener controller) {
    target.controller = controller;
  }
}
