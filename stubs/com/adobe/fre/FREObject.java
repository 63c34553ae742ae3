// Stand-in for the AIR runtime's Java API (FlashRuntimeExtensions), with only the members this
// extension uses: an ActionScript value, here only ever a String.
// The real runtime brings its own; these classes are kept out of the built jar.
package com.adobe.fre;

public class FREObject
{
    private final String value;

    private FREObject(String value)
    {
        this.value = value;
    }

    public static FREObject newObject(String value)
    {
        return new FREObject(value);
    }

    public String getAsString()
    {
        return value;
    }
}
