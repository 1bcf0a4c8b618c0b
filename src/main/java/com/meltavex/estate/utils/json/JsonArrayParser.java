/*
 * Declares only an empty generic nested interface, with no parsing code.
 */
package com.meltavex.estate.utils.json;

public class JsonArrayParser {

    public interface IItemParser<T> {

    }
}
