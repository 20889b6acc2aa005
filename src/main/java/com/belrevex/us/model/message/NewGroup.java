/*
 * Holds one private list of raw Map values and declares no accessors.
 */
package com.belrevex.us.model.message;

import java.util.List;
import java.util.Map;

public class NewGroup {

    private List<Map> e;
}
