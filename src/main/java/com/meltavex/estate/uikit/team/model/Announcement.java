/*
 * Declares an empty class in the team model package, with no fields or methods.
 */
package com.meltavex.estate.uikit.team.model;

public class Announcement {
}
