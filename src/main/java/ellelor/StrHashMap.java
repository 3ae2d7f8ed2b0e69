/*
 * A HashMap with case-insensitive String keys. containsKey, get and put scan every key with
 * equalsIgnoreCase, so each call is linear in the map size, and a key keeps the spelling of its
 * first put. Keys are cast to String.
 */
package ellelor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

class StrHashMap extends HashMap
{
    public StrHashMap(int initialCapacity)
    {
        super(initialCapacity);
    }

    public boolean containsKey(Object key)
    {
        Set keysets = keySet();
        Iterator  sIt = keysets.iterator();
        while(sIt.hasNext())
        {
            String str = (String)sIt.next();
            // A null key makes equalsIgnoreCase return false, so it never matches here.
            if(str.equalsIgnoreCase((String)key))
                return true;
        }
        return false;
    }

    public Object get(Object key)
    {
        Set keysets = keySet();
        Iterator  sIt = keysets.iterator();
        while(sIt.hasNext())
        {
            String str = (String)sIt.next();
            if(str.equalsIgnoreCase((String)key))
                return super.get(str);
        }
        return null;
     }

    public Object put(Object key,Object value)
    {
        Set keysets = keySet();
        Iterator  sIt = keysets.iterator();
        while(sIt.hasNext())
        {
            String str = (String)sIt.next();
            if(str.equalsIgnoreCase((String)key))
                return super.put(str,value);
        }
        return super.put(key,value);
    }

}
