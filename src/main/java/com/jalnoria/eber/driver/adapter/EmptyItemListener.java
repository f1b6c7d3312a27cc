package com.jalnoria.eber.driver.adapter;

import com.jalnoria.eber.driver.listeners.SlideListener;

/**
 * SlideListener implementation that adds no members of its own.
 */
public class EmptyItemListener implements SlideListener {
}
