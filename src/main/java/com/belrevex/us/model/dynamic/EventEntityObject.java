/*
 * Empty Serializable class: it has no fields or methods, so its instances carry no data.
 */
package com.belrevex.us.model.dynamic;

import java.io.Serializable;

public class EventEntityObject implements Serializable{
}
