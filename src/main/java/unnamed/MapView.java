/*
 * Live collection view over a BuilderMap that serves either its entries (kind 0) or its keys (any
 * other kind). Size, emptiness, clearing and iteration go straight to the map. Lookups and
 * removals find a key index with findKey, then read valuesArray or call removeEntryAt. The removal
 * paths call checkIsMutable before changing the map. add and addAll always throw, since the view
 * offers no insertion.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public final class MapView extends BaseCollection
{
   // 0 = entry view, otherwise key view
   public final int kind;
   public final BuilderMap map;

   @Override
   public final int getSize()
   {
      // Both kinds report the map's length, because either view holds one element per entry.
      switch(this.kind)
      {
         case 0:
            return this.map.length;
         default:
            return this.map.length;
      }
   }

   @Override
   public final boolean add(Object element)
   {
      switch(this.kind)
      {
         case 0:
            Map.Entry entry = (Map.Entry) element;
            // The null check runs before the refusal, so a null argument fails with
            // NullPointerException instead of UnsupportedOperationException.
            entry.getClass();
            throw new UnsupportedOperationException();
         default:
            throw new UnsupportedOperationException();
      }
   }

   @Override
   public final boolean addAll(Collection collection)
   {
      switch(this.kind)
      {
         case 0:
            collection.getClass();
            throw new UnsupportedOperationException();
         default:
            collection.getClass();
            throw new UnsupportedOperationException();
      }
   }

   @Override
   public final void clear()
   {
      switch(this.kind)
      {
         case 0:
            this.map.clear();
            return;
         default:
            this.map.clear();
            return;
      }
   }

   @Override
   public final boolean contains(Object element)
   {
      boolean found = false;
      switch(this.kind)
      {
         case 0:
            // An entry is contained only if its key is present and the stored value equals its
            // value. For example, map {a=1} contains a=1 but not a=2. Anything that is not an
            // entry gives false.
            if(element instanceof Map.Entry)
            {
               Map.Entry entry = (Map.Entry) element;
               int index = this.map.findKey(entry.getKey());
               if(index >= 0)
               {
                  Object[] values = this.map.valuesArray;
                  found = Checks.areEqual(values[index], entry.getValue());
               }
            }
            return found;
         default:
            return this.map.containsKey(element);
      }
   }

   @Override
   public final boolean containsAll(Collection collection)
   {
      switch(this.kind)
      {
         case 0:
            collection.getClass();
            // The whole-collection entry check is delegated to the map.
            return this.map.containsAllEntries(collection);
         default:
            return super.containsAll(collection);
      }
   }

   @Override
   public final boolean isEmpty()
   {
      switch(this.kind)
      {
         case 0:
            return this.map.isEmpty();
         default:
            return this.map.isEmpty();
      }
   }

   @Override
   public final Iterator iterator()
   {
      switch(this.kind)
      {
         case 0:
            // The second argument passes the view kind on: 0 for the entry view, 1 for the key
            // view.
            return new BuilderMapIterator(this.map, 0);
         default:
            return new BuilderMapIterator(this.map, 1);
      }
   }

   @Override
   public final boolean remove(Object element)
   {
      boolean removed = true;
      switch(this.kind)
      {
         case 0:
            // Anything that is not an entry is rejected before the mutability check, so it returns
            // false without touching the map.
            if(!(element instanceof Map.Entry))
            {
               return false;
            }
            Map.Entry entry = (Map.Entry) element;
            this.map.getClass();
            BuilderMap entryMap = this.map;
            // Fails here if the map refuses changes, before any lookup.
            entryMap.checkIsMutable();
            int entryIndex = entryMap.findKey(entry.getKey());
            if(entryIndex >= 0)
            {
               Object[] values = entryMap.valuesArray;
               values.getClass();
               // Removes only when the value also matches. Removing a=2 from {a=1} leaves the map
               // unchanged and returns false.
               if(Checks.areEqual(values[entryIndex], entry.getValue()))
               {
                  this.map.removeEntryAt(entryIndex);
                  return removed;
               }
            }
            return false;
         default:
            BuilderMap keyMap = this.map;
            keyMap.checkIsMutable();
            // A missing key makes removal return false; a found key removes its whole entry.
            int keyIndex = keyMap.findKey(element);
            if(keyIndex < 0)
            {
               removed = false;
            }
            else
            {
               keyMap.removeEntryAt(keyIndex);
            }
            return removed;
      }
   }

   @Override
   public final boolean removeAll(Collection collection)
   {
      switch(this.kind)
      {
         case 0:
            BuilderMap entryMap = this.map;
            entryMap.checkIsMutable();
            // Mutability is checked once up front, and the inherited implementation does the rest.
            return super.removeAll(collection);
         default:
            BuilderMap keyMap = this.map;
            // The key view also null-checks the collection before the mutability check.
            collection.getClass();
            keyMap.checkIsMutable();
            return super.removeAll(collection);
      }
   }

   @Override
   public final boolean retainAll(Collection collection)
   {
      switch(this.kind)
      {
         case 0:
            BuilderMap entryMap = this.map;
            entryMap.checkIsMutable();
            return super.retainAll(collection);
         default:
            BuilderMap keyMap = this.map;
            collection.getClass();
            keyMap.checkIsMutable();
            return super.retainAll(collection);
      }
   }

   public MapView(BuilderMap map, int kind)
   {
      super(0);
      this.kind = kind;
      this.map = map;
   }
}
