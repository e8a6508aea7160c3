/*
 * Holds a wide set of public fields that callers read and write directly, with no behaviour beyond
 * the defaults set by the constructor.
 */
package vn.com.garvador.bigone;

import java.util.Vector;

public final class RoomData {
   public int id;
   public int parentId;
   public String name;
   public String imageName;
   public int price;
   public String description;
   public boolean enabled;
   public short iconIndex;
   public byte type;
   public int nextId;
   public short frameIndex;
   public byte category;
   public int hp;
   public int attack;
   public int defense;
   public int speed;
   public Vector subItems;
   public Vector children;
   public int level;
   public int maxLevel;
   public boolean locked;
   public int rank;
   public int score;
   public int count;
   public int flags;
   public byte gender;
   public int coins;
   public int currentRoom;
   public int currentRoomType;
   public int loginType;
   public boolean premium;
   public int gold;
   public int points;
   public int balance;
   public int ticketBalance;
   public int limitMode;
   public byte flagByte;
   public boolean nameEditable;
   public String ownPhone;
   public int cellX;
   public int cellY;
   public byte turnPhase;
   public Vector contacts;
   public int contactPage;
   public int contactTotal;
   public Vector yahooContacts;
   public int yahooPageIndex;
   public int yahooTotal;
   public int yahooMode;

   /**
    * Unset ids and indices start at -1 and text fields at empty strings, so callers can test for
    * absence without null checks. attack and maxLevel start at 1 and the vectors at null. Any
    * field not set here keeps Java's default of 0, false or null.
    */
   public RoomData() {
      this.id = -1;
      this.parentId = -1;
      this.subItems = null;
      this.children = null;
      this.name = "";
      this.nextId = -1;
      this.description = "";
      this.enabled = false;
      this.frameIndex = -1;
      this.iconIndex = -1;
      this.category = -1;
      this.type = -1;
      this.imageName = "";
      this.ownPhone = "";
      this.hp = 0;
      this.attack = 1;
      this.defense = 0;
      this.speed = 0;
      this.maxLevel = 1;
      this.locked = false;
      this.rank = 0;
      this.score = 0;
      // No page of contacts or yahoo buddies loaded yet.
      this.contactPage = -1;
      this.yahooPageIndex = -1;
   }
}
