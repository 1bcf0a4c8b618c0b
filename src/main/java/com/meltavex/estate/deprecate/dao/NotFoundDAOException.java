/*
 * A checked exception with no message; the id given to the constructor is not kept.
 */
package com.meltavex.estate.deprecate.dao;

public class NotFoundDAOException extends Exception {

    public NotFoundDAOException(Object id) {
    }

}
