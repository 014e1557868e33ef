/*
 * Declares an empty final class at the root of the io.newfaces package.
 */
package io.newfaces;

public final class NewFacesRoot
{
}
