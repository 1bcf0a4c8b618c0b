/*
 * Declares only an empty nested Type interface. ContactItem stores an IContact.
 */
package com.meltavex.estate.uikit.contact.core.item;

public interface IContact {
    interface Type {
    }
}
