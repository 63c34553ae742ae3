// Stand-in for the AIR runtime's Java API (FlashRuntimeExtensions), with only the members this
// extension uses. The real runtime brings its own; these classes are kept out of the built jar.
package com.adobe.fre;

public interface FREFunction
{
    FREObject call(FREContext context, FREObject[] args);
}
