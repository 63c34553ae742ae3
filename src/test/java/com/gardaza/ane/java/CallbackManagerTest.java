/*
 * Unit tests for CallbackManager's id-keyed callbacks. They show that invoke runs a callback and
 * then removes it, returning false for an id it doesn't hold. They also show that remove drops an
 * entry, and that a second add under the same id replaces the first callback.
 */
package com.gardaza.ane.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class CallbackManagerTest
{
    /**
     * Records which callbacks ran, so the tests can check both the count and the order.
     */
    private final List<String> ran = new ArrayList<String>();

    @Test
    public void invokeRunsAndRemoves()
    {
        CallbackManager.add("a", t -> ran.add("a"));
        assertTrue(CallbackManager.invoke("a"));
        // The first invoke removed "a", so invoking it again runs nothing.
        assertFalse(CallbackManager.invoke("a"));
        assertFalse(CallbackManager.invoke("unknown"));
        assertEquals(1, ran.size());
    }

    @Test
    public void removeDropsAndAddOnTakenIdReplacesTheCallback()
    {
        CallbackManager.add("b", t -> ran.add("b"));
        CallbackManager.remove("b");
        assertFalse(CallbackManager.invoke("b"));

        CallbackManager.add("c", t -> ran.add("c1"));
        CallbackManager.add("c", t -> ran.add("c2"));
        assertTrue(CallbackManager.invoke("c"));
        // Only the later callback ran, which shows it replaced the first one.
        assertEquals("[c2]", ran.toString());
    }
}
