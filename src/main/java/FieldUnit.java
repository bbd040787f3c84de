/**
 * An animal on the GPS map.
 */
public final class FieldUnit {
   FieldUnit(int type, boolean flag) {
   }
   public void setCount(int count) {}
   public int getCount() { return 0; }
   public void reset() {}
   public void refresh() {}
   public void release() {}
   public void setPosition(int x, int y) {}
   public void setBounds(int x, int y, int w, int h) {}
   public void placeRandomly(int x, int y, int w, int h) {}
   public void update(int elapsed) {}
   public void draw() {}
   public int getX() { return 0; }
   public int getY() { return 0; }
   public int getType() { return 0; }
   public boolean isDead() { return false; }
   public boolean isActive() { return false; }
   public boolean isRevealed() { return false; }
   public void setHighlighted(boolean on) {}
   public void flee() {}
   public Animal getCreature() { return null; }
}
