/*
 * Uses the factory's registry of Lua states by index. Inserting returns an index at which the same
 * instance is found. Inserting an already registered state returns its existing index. Removing
 * one index leaves other entries in place.
 */
package org.keplerproject.luajava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class LuaStateExtendFactoryTest {

	@Test
	public void statesCreatedFoundInsertedAndRemoved() {
		LuaState created = LuaStateExtendFactory.newLuaState();
		int index = LuaStateExtendFactory.insertLuaState(created);
		assertSame(created, LuaStateExtendFactory.getExistingState(index));
		// Built directly, not by the factory, to show that insertLuaState also registers states
		// made elsewhere.
		LuaState inserted = new LuaState(0);
		int insertedIndex = LuaStateExtendFactory.insertLuaState(inserted);
		assertSame(inserted, LuaStateExtendFactory.getExistingState(insertedIndex));
		assertEquals(insertedIndex, LuaStateExtendFactory.insertLuaState(inserted));
		LuaStateExtendFactory.removeLuaState(index);
		assertNull(LuaStateExtendFactory.getExistingState(index));
		assertSame(inserted, LuaStateExtendFactory.getExistingState(insertedIndex));
	}
}
