/*
 * Keeps a process-wide registry of Lua interpreter states keyed by integer index. New states get a
 * random index and are stored before being returned. Existing states can be registered, looked up
 * or removed by index. All methods share one static concurrent map.
 */
package org.keplerproject.luajava;

import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.log4j.Logger;

public final class LuaStateExtendFactory
{
        
        private static final Logger LOG = Logger.getLogger(LuaStateExtendFactory.class);
        /**
         * Shared by every static method; the concurrent map lets calls from different threads read
         * and write it.
         */
        private static ConcurrentMap<Integer , LuaState> states = new ConcurrentHashMap<Integer ,LuaState >();
	private LuaStateExtendFactory() {
	}

	/**
	 * Create a new Lua interpreter.
	 * 
	 * @return the created Lua state.
	 */
	public static LuaState newLuaState() {
            // The same index is passed to the LuaState constructor and used as its map key.
            int i = getNextStateIndex();
            LOG.debug("**************i=" + i);
            
            LuaState s = new LuaState(i);
            LOG.debug("****new**********s=" + s);
            
            states.put(i, s);
            return s;
	}

        public static LuaState getExistingState(int index) {
            // Returns null when nothing is registered under this index.
            return states.get(index);
        }
  
        /*
         * Insert or [retrieve existing] 
         */
        public static int insertLuaState(LuaState l) {
            int i=0;
            // containsValue matches by equals, while the loop matches by native peer; if no peer
            // matches, 0 is returned.
            if(states.containsValue(l)) {
                Iterator<Map.Entry< Integer , LuaState  >> iterator = states.entrySet().iterator();
                while(iterator.hasNext()) {
                   Map.Entry< Integer , LuaState  > entry=iterator.next();
                   LuaState  s1 =  entry.getValue();
                   if(s1 != null && s1.getCPtrPeer() == l.getCPtrPeer())
                   {
                       i = entry.getKey();
                       break;
                   }
                }
            }
            else {          
                i = getNextStateIndex();
                states.put(i , l);
                LOG.debug("******insert********LuaState=" + l);
            }
            LOG.debug("******insert return********i=" + i);
            return i;
        }
        /*
         * Remove 
         */
        public static void removeLuaState(int idx) {
            // Removing an index that is not present leaves the map unchanged.
            states.remove(idx);
        }
        
        private static int getNextStateIndex() {
            Random rand = new Random();
            // The result ranges from 0 to Integer.MAX_VALUE - 1 and is not yet a key of the map.
            int i;
            do {
                i = rand.nextInt(Integer.MAX_VALUE);
            } while (states.containsKey(i));
            return i;
        }

}
