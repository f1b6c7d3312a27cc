/*
 * Has no fields or methods, so it carries no data of its own.
 */
package com.jalnoria.eber.driver.models.datamodels;

public class Card {
}
