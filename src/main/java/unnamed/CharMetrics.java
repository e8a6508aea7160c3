/*
 * Loads a glyph width table from a classpath resource and measures single characters and whole
 * strings with it. It also holds a large set of static builders, each of which serializes one
 * client request into a byte array. The constructor reads each glyph's character and width and
 * derives a running offset for each glyph. It then sorts the characters together with a parallel
 * index array so that charWidth can binary-search them, and stringWidth sums charWidth over a
 * string. Every builder locks on the class, takes the writer from PacketWriter.getInstance() and
 * runs the same sequence: reset, writeRequest with the request code, the body fields in a fixed
 * order, then toPacket, so the order of the write calls in each builder is the wire layout.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import vn.com.garvador.bigone.GameApp;

/**
 * Instances carry the glyph table, while the static builders below read no instance state, so they
 * can be called without loading any font resource.
 */
public class CharMetrics {

   /**
    * Width of each glyph, indexed by its slot in the resource and never reordered by the sort;
    * each width is read as a short and cast to byte, so values outside -128..127 wrap.
    */
   public byte[] widths;
   /**
    * Offset of each glyph by resource slot: 4 for the first, then the previous offset plus the
    * previous width plus 4; running sums above 32767 wrap when cast to short.
    */
   public short[] offsets;
   /**
    * Width returned by charWidth for characters missing from the table.
    */
   private int defaultWidth;
   /**
    * Extra amount stringWidth adds after every character; the loading constructor sets it to 0.
    */
   public int spacing;
   /**
    * Set to 16 by the loading constructor whatever the resource holds.
    */
   public int lineHeight;
   /**
    * Glyph count read from the resource's leading short; it is also the length of all four arrays.
    */
   public int glyphCount;
   /**
    * Glyph characters, in ascending order once the constructor has finished; position k pairs with
    * indices[k].
    */
   public char[] chars;
   /**
    * Maps each sorted position back to the glyph's slot in widths and offsets.
    */
   public short[] indices;
   
   /**
    * 加载打包时记录的字符信息
    */
   public CharMetrics(String elementPath) throws IOException {
      // If the resource is missing, getResourceAsStream returns null and the first read below
      // fails with a NullPointerException rather than an IOException.
      InputStream is = this.getClass().getResourceAsStream(elementPath);
      DataInputStream dis = new DataInputStream(is);
      // Resource layout is a short count, then for each glyph a 2-byte char followed by a short
      // width; a negative count makes the array allocations throw NegativeArraySizeException.
      glyphCount = dis.readShort();
      widths = new byte[glyphCount];
      chars = new char[glyphCount];
      offsets = new short[glyphCount];
      indices = new short[glyphCount];
      offsets[0] = 0;
      for(int i=0; i<glyphCount; i++){
         // Indices start as the identity so that after sorting each character still points at its
         // own slot in widths and offsets.
         indices[i] = (short)i;
         chars[i] = dis.readChar();
         widths[i] = (byte)dis.readShort();
         // Each offset skips the previous glyph's width plus 4; if the first two widths are 6 and
         // 8, the first three offsets are 4, 14 and 26.
         if(i > 0){
            offsets[i] = (short)(offsets[i-1] + widths[i-1] + 4); 
         }else{
            offsets[i] = (short)4;
         }
      }
      lineHeight = 16;
      // widths is never reordered, so this is the width of the first glyph in the resource, not of
      // the smallest character.
      defaultWidth = widths[0];
      spacing = 0;
      // sort the characters (and their indices) so lookups can use a binary search
      for(int i=0; i<glyphCount-1; i++){
         for(int j=i+1; j<glyphCount; j++){
            // Exchange sort with O(n²) comparisons; chars and indices are swapped as a pair so the
            // mapping survives, and equal characters are never swapped, so duplicates keep their
            // resource order.
            if(chars[i] > chars[j]){
               char tc = chars[i];
               chars[i] = chars[j];
               chars[j] = tc;
               short ti = indices[i];
               indices[i] = indices[j];
               indices[j] = ti;
            }
         }
      }
      dis.close();
   }

   /**
    * 计算单个字符的宽度
    */
   public final int charWidth(char ch){
      // Trace with sorted chars A, B, C: for C, mid 1 holds B so low becomes 1, then mid 2 matches
      // and its width is returned; for Z low climbs to 2, the loop ends, and the check after it
      // fails, giving defaultWidth.
      short glyphIndex;
      int low = 0;
      int high = glyphCount;
      int mid;
      // binary search over the sorted characters
      while(low < high - 1){
         // low only moves to a position whose character is below ch and high only to one above it,
         // so any match lies in [low, high) while the loop runs.
         mid = (low+high)/2;
         if(chars[mid] > ch){
            high = mid;
         }else if(chars[mid] < ch){
            low = mid;
         }else{
            glyphIndex = indices[mid];
            return widths[glyphIndex];
         }
      }
      // After the loop only position low is still unchecked; with glyphCount 1 the loop never runs
      // and this line does the whole lookup, and with glyphCount 0 chars[0] throws
      // ArrayIndexOutOfBoundsException. The sentinel -1 cannot clash with a real index, since
      // indices run from 0 to glyphCount - 1.
      glyphIndex = chars[low] == ch ? indices[low] : -1;
      if(glyphIndex == -1){
         return defaultWidth;
      }
      return widths[glyphIndex];
   }
   
   /**
    * 计算字符串的宽度
    */
   public final int stringWidth(String str){
      // spacing is added after every character, including the last: "ab" with widths 5 and 6 and
      // spacing 1 gives 13. Characters missing from the table count as defaultWidth, an empty
      // string gives 0, and a null string throws NullPointerException at str.length().
      int width = 0;
      int length = str.length();
      for(int i=0; i<length; i++){
         width += charWidth(str.charAt(i)) + spacing;
      }
      return width;
   }

   /**
    * Leaves the arrays null and glyphCount 0, so charWidth on such an instance throws
    * NullPointerException at chars[low].
    */
   public CharMetrics() {
   }


    /**
     * Request 1 passes email to writeRequest and also writes it as a body field; the body order is
     * c, the fixed byte 34, ver, id, email, the encrypted name, server, cash, bag, machine, the
     * possibly extended openId and siginNum.
     */
    public static synchronized byte[] login(byte c, byte iv, short ver, int id, String email, String name, String server, short cash, short bag, String machine, String openId, int siginNum)
    {
        // The class-wide lock keeps each reset-to-toPacket sequence in these builders from
        // interleaving with another builder of this class.
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        String openId_1 = openId;
        // Only when c is 2 is openId extended with ";iv:" and the "invite" app property; openId
        // "abc" with property "X" becomes "abc;iv:X", and any other c sends openId unchanged.
        if(c == 2)
        {
            openId_1 = (new StringBuffer()).append(openId_1).append(";iv:").append(ByteUtils.getAppProperty("invite")).toString();
        }
        packetWriter.writeRequest((short)1, email);
        packetWriter.writeByte(c);
        packetWriter.writeByte((byte)34);
        packetWriter.writeShort(ver);
        packetWriter.writeInt(id);
        packetWriter.writeUTF(email);
        // The name is passed through ByteUtils.encrypt keyed by GameApp.cursorDelay before writing;
        // the plain value is never sent.
        packetWriter.writeUTF(ByteUtils.encrypt(GameApp.cursorDelay, name));
        packetWriter.writeUTF(server);
        packetWriter.writeShort(cash);
        packetWriter.writeShort(bag);
        packetWriter.writeUTF(machine);
        packetWriter.writeUTF(openId_1);
        packetWriter.writeInt(siginNum);
        
        return packetWriter.toPacket();
    }

    /**
     * Header-only request: nothing follows code 124.
     */
    public static synchronized byte[] command124()
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)124);
        return packetWriter.toPacket();
    }

    /**
     * Request 2 carries the single reason byte.
     */
    public static synchronized byte[] command2(byte reason)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)2);
        packetWriter.writeByte(reason);
        return packetWriter.toPacket();
    }

    /**
     * Request 3 carries protocol as a short.
     */
    public static synchronized byte[] command3(short protocol)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)3);
        packetWriter.writeShort(protocol);
        return packetWriter.toPacket();
    }

    /**
     * Request 4 carries one int.
     */
    public static synchronized byte[] command4(int paramInt)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)4);
        packetWriter.writeInt(paramInt);
        return packetWriter.toPacket();
    }

    /**
     * Header-only request 5.
     */
    public static synchronized byte[] command5()
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)5);
        return packetWriter.toPacket();
    }

    /**
     * Request 91 has the same one-int layout as request 4 under a different code.
     */
    public static synchronized byte[] command91(int paramInt)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)91);
        packetWriter.writeInt(paramInt);
        return packetWriter.toPacket();
    }

    /**
     * Request 7 writes sls and friend as ints, then levelPlayer and cmd as single bytes.
     */
    public static synchronized byte[] command7(int sls, int friend, byte levelPlayer, byte cmd)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)7);
        packetWriter.writeInt(sls);
        packetWriter.writeInt(friend);
        packetWriter.writeByte(levelPlayer);
        packetWriter.writeByte(cmd);
        return packetWriter.toPacket();
    }

    /**
     * Request 8 carries friend as an int.
     */
    public static synchronized byte[] command8(int friend)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)8);
        packetWriter.writeInt(friend);
        return packetWriter.toPacket();
    }

    /**
     * Request 9 writes userID as an int, then gameID as a byte.
     */
    public static synchronized byte[] command9(int userID, byte gameID)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)9);
        packetWriter.writeInt(userID);
        packetWriter.writeByte(gameID);
        return packetWriter.toPacket();
    }

    /**
     * Request 10 writes Zone as one byte before value as a short; buildWithZone, by contrast,
     * writes its zone as a short.
     */
    public static synchronized byte[] command10(byte Zone, short value)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)10);
        packetWriter.writeByte(Zone);
        packetWriter.writeShort(value);
        return packetWriter.toPacket();
    }

    /**
     * Header-only request 11.
     */
    public static synchronized byte[] command11()
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)11);
        return packetWriter.toPacket();
    }

    /**
     * Request 12 writes id as an int, text as UTF and flag as a byte, in that order.
     */
    public static synchronized byte[] command12(int id, String text, byte flag)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)12);
        packetWriter.writeInt(id);
        packetWriter.writeUTF(text);
        packetWriter.writeByte(flag);
        return packetWriter.toPacket();
    }

    /**
     * Request 41 writes reason as an int, then flag as a byte.
     */
    public static synchronized byte[] command41(int reason, byte flag)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)41);
        packetWriter.writeInt(reason);
        packetWriter.writeByte(flag);
        return packetWriter.toPacket();
    }

    /**
     * Header-only request 13.
     */
    public static synchronized byte[] command13()
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)13);
        return packetWriter.toPacket();
    }

    /**
     * Request 14 writes Add as a byte, then Var as an int.
     */
    public static synchronized byte[] command14(byte Add, int Var)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)14);
        packetWriter.writeByte(Add);
        packetWriter.writeInt(Var);
        return packetWriter.toPacket();
    }

    /**
     * Request 15 carries map as a UTF string.
     */
    public static synchronized byte[] command15(String map)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)15);
        packetWriter.writeUTF(map);
        return packetWriter.toPacket();
    }

    /**
     * Request 89 carries chatType as an int.
     */
    public static synchronized byte[] command89(int chatType)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)89);
        packetWriter.writeInt(chatType);
        return packetWriter.toPacket();
    }

    /**
     * Request 90 uses the same layout as request 89; only the code differs.
     */
    public static synchronized byte[] command90(int chatType)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)90);
        packetWriter.writeInt(chatType);
        return packetWriter.toPacket();
    }

    /**
     * Request 16 writes cap as an int, mes as UTF and ant as a byte, the same field types as
     * request 12.
     */
    public static synchronized byte[] command16(int cap, String mes, byte ant)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)16);
        packetWriter.writeInt(cap);
        packetWriter.writeUTF(mes);
        packetWriter.writeByte(ant);
        return packetWriter.toPacket();
    }

    /**
     * Request 18 carries indexSymbol as an int.
     */
    public static synchronized byte[] command18(int indexSymbol)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)18);
        packetWriter.writeInt(indexSymbol);
        return packetWriter.toPacket();
    }

    /**
     * Request 19 writes text1 as UTF, then text2 encrypted with the same key as the login name,
     * gender as a byte, category as UTF, head, arms and legs as bytes, and finally colorSkin,
     * colorArms, colorLegs, pants and shoes as UTF strings in that order.
     */
    public static synchronized byte[] command19(String text1, String text2, byte gender, String category, byte head, byte arms, byte legs, String colorSkin, String colorArms, String colorLegs, String pants, String shoes)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)19);
        packetWriter.writeUTF(text1);
        packetWriter.writeUTF(ByteUtils.encrypt(GameApp.cursorDelay, text2));
        packetWriter.writeByte(gender);
        packetWriter.writeUTF(category);
        packetWriter.writeByte(head);
        packetWriter.writeByte(arms);
        packetWriter.writeByte(legs);
        packetWriter.writeUTF(colorSkin);
        packetWriter.writeUTF(colorArms);
        packetWriter.writeUTF(colorLegs);
        packetWriter.writeUTF(pants);
        packetWriter.writeUTF(shoes);
        return packetWriter.toPacket();
    }

    /**
     * Request 20 writes text1 as an int.
     */
    public static synchronized byte[] command20(int text1)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)20);
        packetWriter.writeInt(text1);
        return packetWriter.toPacket();
    }

    /**
     * Request 21 writes converse as an int, accept as a byte and partner as a short.
     */
    public static synchronized byte[] command21(int converse, byte accept, short partner)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)21);
        packetWriter.writeInt(converse);
        packetWriter.writeByte(accept);
        packetWriter.writeShort(partner);
        return packetWriter.toPacket();
    }

    /**
     * Request 22 writes id as an int, then barter as a byte.
     */
    public static synchronized byte[] command22(int id, byte barter)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)22);
        packetWriter.writeInt(id);
        packetWriter.writeByte(barter);
        return packetWriter.toPacket();
    }

    /**
     * Header-only request 54.
     */
    public static synchronized byte[] command54()
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)54);
        return packetWriter.toPacket();
    }

    /**
     * Request 23 writes two ints and then pass as UTF exactly as given, without the encrypt step
     * that login applies to its name.
     */
    public static synchronized byte[] command23(int id1, int id2, String pass)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)23);
        packetWriter.writeInt(id1);
        packetWriter.writeInt(id2);
        packetWriter.writeUTF(pass);
        return packetWriter.toPacket();
    }

    /**
     * Request 24 writes f_type and x as ints; request 79 starts with the same two ints and adds a
     * string.
     */
    public static synchronized byte[] command24(int f_type, int x)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)24);
        packetWriter.writeInt(f_type);
        packetWriter.writeInt(x);
        return packetWriter.toPacket();
    }

    /**
     * Request 94 carries param as an int.
     */
    public static synchronized byte[] command94(int param)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)94);
        packetWriter.writeInt(param);
        return packetWriter.toPacket();
    }

    /**
     * Request 25 carries companyID as UTF.
     */
    public static synchronized byte[] command25(String companyID)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)25);
        packetWriter.writeUTF(companyID);
        return packetWriter.toPacket();
    }

    /**
     * Request 26 writes userID as an int, then nameParty as UTF.
     */
    public static synchronized byte[] command26(int userID, String nameParty)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)26);
        packetWriter.writeInt(userID);
        packetWriter.writeUTF(nameParty);
        return packetWriter.toPacket();
    }

    /**
     * Request 48 writes category as a byte, indexRoom as an int and password as UTF; command48Name
     * reuses code 48 with a UTF-only body, so the two bodies share a code and differ only in
     * layout.
     */
    public static synchronized byte[] command48(byte category, int indexRoom, String password)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)48);
        packetWriter.writeByte(category);
        packetWriter.writeInt(indexRoom);
        packetWriter.writeUTF(password);
        return packetWriter.toPacket();
    }

    /**
     * Request 27 carries reason as an int.
     */
    public static synchronized byte[] command27(int reason)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)27);
        packetWriter.writeInt(reason);
        return packetWriter.toPacket();
    }

    /**
     * Request 28 writes nameRoom as UTF, bytes b1, b2 and b3, rate as an int, then difficulty and
     * size as bytes.
     */
    public static synchronized byte[] command28(String nameRoom, byte b1, byte b2, byte b3, int rate, byte difficulty, byte size)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)28);
        packetWriter.writeUTF(nameRoom);
        packetWriter.writeByte(b1);
        packetWriter.writeByte(b2);
        packetWriter.writeByte(b3);
        packetWriter.writeInt(rate);
        packetWriter.writeByte(difficulty);
        packetWriter.writeByte(size);
        return packetWriter.toPacket();
    }

    /**
     * Request 29 carries nameRoon as UTF.
     */
    public static synchronized byte[] command29(String nameRoon)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)29);
        packetWriter.writeUTF(nameRoon);
        return packetWriter.toPacket();
    }

    /**
     * Request 30 carries num as an int.
     */
    public static synchronized byte[] command30(int num)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)30);
        packetWriter.writeInt(num);
        return packetWriter.toPacket();
    }

    /**
     * Request 31 carries roomNum as an int.
     */
    public static synchronized byte[] command31(int roomNum)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)31);
        packetWriter.writeInt(roomNum);
        return packetWriter.toPacket();
    }

    /**
     * Request 58 writes userID, then effect, both as ints.
     */
    public static synchronized byte[] command58(int userID, int effect)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)58);
        packetWriter.writeInt(userID);
        packetWriter.writeInt(effect);
        return packetWriter.toPacket();
    }

    /**
     * Request 100 writes code as an int, then doem as UTF.
     */
    public static synchronized byte[] command100(int code, String doem)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)100);
        packetWriter.writeInt(code);
        packetWriter.writeUTF(doem);
        return packetWriter.toPacket();
    }

    /**
     * Request 32 writes quest as a byte, monsterID as an int, then lvlMonster and next as bytes.
     */
    public static synchronized byte[] command32(byte quest, int monsterID, byte lvlMonster, byte next)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)32);
        packetWriter.writeByte(quest);
        packetWriter.writeInt(monsterID);
        packetWriter.writeByte(lvlMonster);
        packetWriter.writeByte(next);
        return packetWriter.toPacket();
    }

    /**
     * Request 34 writes HandType, then Slot's length as one byte, then Slot's bytes, then Amount.
     * Only the low 8 bits of the length survive the cast, so a 300-byte Slot is announced as 44
     * while all 300 bytes are written; a null Slot throws NullPointerException.
     */
    public static synchronized byte[] command34(byte HandType, byte[] Slot, int Amount)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)34);

        packetWriter.writeByte(HandType);
        packetWriter.writeByte((byte)Slot.length);
        packetWriter.writeBytes(Slot);
        packetWriter.writeInt(Amount);
        return packetWriter.toPacket();
    }

    /**
     * Request 35 works like request 34 but puts Page before the one-byte length and has no
     * trailing amount; the same 8-bit truncation of Slot's length applies.
     */
    public static synchronized byte[] command35(byte HandType, byte Page, byte[] Slot)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)35);
        packetWriter.writeByte(HandType);
        packetWriter.writeByte(Page);
        packetWriter.writeByte((byte)Slot.length);
        packetWriter.writeBytes(Slot);
        return packetWriter.toPacket();
    }

    /**
     * Request 36 carries software as a byte.
     */
    public static synchronized byte[] command36(byte software)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)36);
        packetWriter.writeByte(software);
        return packetWriter.toPacket();
    }

    /**
     * Header-only request 56.
     */
    public static synchronized byte[] command56()
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)56);
        return packetWriter.toPacket();
    }

    /**
     * Request 37 writes Type as an int, then experience as a byte.
     */
    public static synchronized byte[] command37(int Type, byte experience)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)37);
        packetWriter.writeInt(Type);
        packetWriter.writeByte(experience);
        return packetWriter.toPacket();
    }

    /**
     * Request 38 carries value as a byte.
     */
    public static synchronized byte[] command38(byte value)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)38);
        packetWriter.writeByte(value);
        return packetWriter.toPacket();
    }

    /**
     * Request 39 carries select as a byte.
     */
    public static synchronized byte[] command39(byte select)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)39);
        packetWriter.writeByte(select);
        return packetWriter.toPacket();
    }

    /**
     * Request 40 carries s as UTF, the same layout request 80 uses.
     */
    public static synchronized byte[] command40(String s)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)40);
        packetWriter.writeUTF(s);
        return packetWriter.toPacket();
    }

    /**
     * Request 52's body is the fixed byte 34, the same constant login writes after its first byte.
     */
    public static synchronized byte[] command52(byte mode)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)52);
        packetWriter.writeByte((byte)34);
        return packetWriter.toPacket();
    }

    /**
     * Header-only request 127.
     */
    public static synchronized byte[] command127()
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)127);
        return packetWriter.toPacket();
    }

    /**
     * Header-only request 135.
     */
    public static synchronized byte[] command135()
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)135);
        return packetWriter.toPacket();
    }
    
    /**
     * Second builder for code 48, whose body is only nameRoon as UTF; compare command48.
     */
    public static synchronized byte[] command48Name(String nameRoon)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)48);
        packetWriter.writeUTF(nameRoon);
        return packetWriter.toPacket();
    }

    /**
     * Request 46 carries idLive as a byte.
     */
    public static synchronized byte[] command46(byte idLive)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)46);
        packetWriter.writeByte(idLive);
        return packetWriter.toPacket();
    }

    /**
     * Request 45 writes monCash first, then xu, then cash, so the wire order differs from the
     * parameter order; the write calls, not the signature, define the layout.
     */
    public static synchronized byte[] command45(int xu, byte cash, byte monCash)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)45);
        packetWriter.writeByte(monCash);
        packetWriter.writeInt(xu);
        packetWriter.writeByte(cash);
        return packetWriter.toPacket();
    }

    /**
     * Request 47 writes cash as a byte, then itemID as an int.
     */
    public static synchronized byte[] command47(byte cash, int itemID)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)47);
        packetWriter.writeByte(cash);
        packetWriter.writeInt(itemID);
        return packetWriter.toPacket();
    }


    /**
     * Request 3841 writes type as a byte, skillID as a short and typeSkill as a byte; the code is
     * above 255 but still fits the short header.
     */
    public static synchronized byte[] command3841(byte type, short skillID, byte typeSkill)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)3841);
        packetWriter.writeByte(type);
        packetWriter.writeShort(skillID);
        packetWriter.writeByte(typeSkill);
        return packetWriter.toPacket();

    }

    /**
     * Header-only request 57.
     */
    public static synchronized byte[] command57()
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)57);
        return packetWriter.toPacket();
    }

    /**
     * Header-only request 50.
     */
    public static synchronized byte[] command50()
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)50);
        return packetWriter.toPacket();
    }

    /**
     * Request 51 carries monID as an int.
     */
    public static synchronized byte[] command51(int monID)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)51);
        packetWriter.writeInt(monID);
        return packetWriter.toPacket();
    }

    /**
     * Request 42 carries friend as a byte.
     */
    public static synchronized byte[] command42(byte friend)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)42);
        packetWriter.writeByte(friend);
        return packetWriter.toPacket();
    }

    /**
     * Header-only request 43.
     */
    public static synchronized byte[] command43()
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)43);
        return packetWriter.toPacket();
    }

    /**
     * Request 44 carries thuPhi as a byte.
     */
    public static synchronized byte[] command44(byte thuPhi)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)44);
        packetWriter.writeByte(thuPhi);
        return packetWriter.toPacket();
    }


    /**
     * Header-only request 55.
     */
    public static synchronized byte[] command55()
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)55);
        return packetWriter.toPacket();
    }

    /**
     * Request 53 carries ctype as a byte.
     */
    public static synchronized byte[] command53(byte ctype)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)53);
        packetWriter.writeByte(ctype);
        return packetWriter.toPacket();
    }

    /**
     * Header-only request 66.
     */
    public static synchronized byte[] command66()
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)66);
        return packetWriter.toPacket();
    }

    /**
     * Header-only request 88.
     */
    public static synchronized byte[] command88()
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)88);
        return packetWriter.toPacket();
    }

    /**
     * Request 87 writes idUser as an int, the encrypted nick, and then one trailing int taken from
     * GameApp state.
     */
    public static synchronized byte[] command87(int idUser, String nick)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)87);
        packetWriter.writeInt(idUser);
        // The nick is encrypted with the same ByteUtils.encrypt key as the login name.
        packetWriter.writeUTF(ByteUtils.encrypt(GameApp.cursorDelay, nick));
        int lastId;
        // The trailing id comes from the first history entry's y field, or from
        // PacketWriter.requestCount when the history is empty.
        if (GameApp.historyList.size() == 0) {
            lastId = PacketWriter.requestCount;
        } else {
            // The first history entry is cast to TimedBuffer, so an entry of any other type throws
            // ClassCastException here.
            lastId = ((TimedBuffer) GameApp.historyList.elementAt(0)).y;
        }
        packetWriter.writeInt(lastId);
        return packetWriter.toPacket();
    }

    /**
     * Request 86 carries id as an int.
     */
    public static synchronized byte[] command86(int id)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)86);
        packetWriter.writeInt(id);
        return packetWriter.toPacket();
    }

    /**
     * Request 92 writes type as a byte, then value as an int.
     */
    public static synchronized byte[] command92(byte type, int value)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)92);
        packetWriter.writeByte(type);
        packetWriter.writeInt(value);
        return packetWriter.toPacket();
    }

    /**
     * Request 95 writes idUser as an int, then xa as a short.
     */
    public static synchronized byte[] command95(int idUser, short xa)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)95);
        packetWriter.writeInt(idUser);
        packetWriter.writeShort(xa);
        return packetWriter.toPacket();
    }

    /**
     * Request 96 has the same int-then-short layout as request 95.
     */
    public static synchronized byte[] command96(int idUser, short viewerWin)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)96);
        packetWriter.writeInt(idUser);
        packetWriter.writeShort(viewerWin);
        return packetWriter.toPacket();
    }

    /**
     * Request 97 carries status as an int.
     */
    public static synchronized byte[] command97(int status)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)97);
        packetWriter.writeInt(status);
        return packetWriter.toPacket();
    }

    /**
     * Request 98 carries id as an int.
     */
    public static synchronized byte[] command98(int id)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)98);
        packetWriter.writeInt(id);
        return packetWriter.toPacket();
    }

    /**
     * Request 59 writes friend as a byte, then id as an int; id is also passed to toPacket, which
     * most builders call with no argument.
     */
    public static synchronized byte[] command59(byte friend, int id)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)59);
        packetWriter.writeByte(friend);
        packetWriter.writeInt(id);
        return packetWriter.toPacket(id);
    }

    /**
     * Request 137 writes platform as an int, then status as a byte.
     */
    public static synchronized byte[] command137(int platform, byte status)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)137);
        packetWriter.writeInt(platform);
        packetWriter.writeByte(status);
        return packetWriter.toPacket();
    }

    /**
     * Request 61 writes id and xy as ints, type as a byte and id2 as an int.
     */
    public static synchronized byte[] command61(int id, int xy, byte type, int id2)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)61);
        packetWriter.writeInt(id);
        packetWriter.writeInt(xy);
        packetWriter.writeByte(type);
        packetWriter.writeInt(id2);
        return packetWriter.toPacket();
    }

    /**
     * Request 62 writes id and speed as ints, type as a byte, s as UTF and throwF as an int;
     * toPacket receives throwF + 1, so 5 gives 6, and Integer.MAX_VALUE wraps to
     * Integer.MIN_VALUE.
     */
    public static synchronized byte[] command62(int id, int speed, byte type, String s, int throwF)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)62);
        packetWriter.writeInt(id);
        packetWriter.writeInt(speed);
        packetWriter.writeByte(type);
        packetWriter.writeUTF(s);
        packetWriter.writeInt(throwF);
        return packetWriter.toPacket(throwF + 1);
    }

    /**
     * Request 63 writes x as an int, isFly as a byte, then y and leg as shorts.
     */
    public static synchronized byte[] command63(int x, byte isFly, short y, short leg)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)63);
        packetWriter.writeInt(x);
        packetWriter.writeByte(isFly);
        packetWriter.writeShort(y);
        packetWriter.writeShort(leg);
        return packetWriter.toPacket();
    }

    /**
     * Request 64 writes id and x as ints, then y as a byte.
     */
    public static synchronized byte[] command64(int id, int x, byte y)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)64);
        packetWriter.writeInt(id);
        packetWriter.writeInt(x);
        packetWriter.writeByte(y);
        return packetWriter.toPacket();
    }

    /**
     * Request 65 writes id and effectId as ints, effectName as UTF and monsterID as a byte.
     */
    public static synchronized byte[] command65(int id, int effectId, String effectName, byte monsterID)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)65);
        packetWriter.writeInt(id);
        packetWriter.writeInt(effectId);
        packetWriter.writeUTF(effectName);
        packetWriter.writeByte(monsterID);
        return packetWriter.toPacket();
    }

    /**
     * Request 67 writes id, delay and hp as ints, dame as a byte, monID as an int and status as a
     * byte.
     */
    public static synchronized byte[] command67(int id, int delay, int hp, byte dame, int monID, byte status)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)67);
        packetWriter.writeInt(id);
        packetWriter.writeInt(delay);
        packetWriter.writeInt(hp);
        packetWriter.writeByte(dame);
        packetWriter.writeInt(monID);
        packetWriter.writeByte(status);
        return packetWriter.toPacket();
    }

    /**
     * Request 68 writes id and hp as ints, then m as a byte.
     */
    public static synchronized byte[] command68(int id, int hp, byte m)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)68);
        packetWriter.writeInt(id);
        packetWriter.writeInt(hp);
        packetWriter.writeByte(m);
        return packetWriter.toPacket();
    }

    /**
     * Request 69 carries id as an int.
     */
    public static synchronized byte[] command69(int id)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)69);
        packetWriter.writeInt(id);
        return packetWriter.toPacket();
    }

    /**
     * Request 70 carries weaponID as an int.
     */
    public static synchronized byte[] command70(int weaponID)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)70);
        packetWriter.writeInt(weaponID);
        return packetWriter.toPacket();
    }

    /**
     * Request 71 writes id, then d, as ints.
     */
    public static synchronized byte[] command71(int id, int d)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)71);
        packetWriter.writeInt(id);
        packetWriter.writeInt(d);
        return packetWriter.toPacket();
    }

    /**
     * Request 72 writes first, then second, as ints.
     */
    public static synchronized byte[] command72(int first, int second)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)72);
        packetWriter.writeInt(first);
        packetWriter.writeInt(second);
        return packetWriter.toPacket();
    }

    /**
     * Request 73 has the same two-int layout as request 72.
     */
    public static synchronized byte[] command73(int first, int second)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)73);
        packetWriter.writeInt(first);
        packetWriter.writeInt(second);
        return packetWriter.toPacket();
    }

    /**
     * Request 74 writes id, then weaponID, as ints.
     */
    public static synchronized byte[] command74(int id, int weaponID)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)74);
        packetWriter.writeInt(id);
        packetWriter.writeInt(weaponID);
        return packetWriter.toPacket();
    }

    /**
     * Request 75 writes id, then id_1, as ints.
     */
    public static synchronized byte[] command75(int id, int id_1)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)75);

        packetWriter.writeInt(id);
        packetWriter.writeInt(id_1);
        return packetWriter.toPacket();
    }


    /**
     * Request 76 writes id, then id2, as ints.
     */
    public static synchronized byte[] command76(int id, int id2)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)76);

        packetWriter.writeInt(id);
        packetWriter.writeInt(id2);
        return packetWriter.toPacket();
    }


    /**
     * Request 77 writes id and id2 as ints, type as a byte and text as UTF.
     */
    public static synchronized byte[] command77(int id, int id2, byte type, String text)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)77);

        packetWriter.writeInt(id);
        packetWriter.writeInt(id2);
        packetWriter.writeByte(type);
        packetWriter.writeUTF(text);
        return packetWriter.toPacket();
    }


    /**
     * Request 78 writes map and itemID as ints, and itemID is also the toPacket argument, as in
     * request 138.
     */
    public static synchronized byte[] command78(int map, int itemID)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)78);

        packetWriter.writeInt(map);
        packetWriter.writeInt(itemID);
        return packetWriter.toPacket(itemID);
    }


    /**
     * Request 138 has the same two-int layout as request 78 and also passes its second int to
     * toPacket.
     */
    public static synchronized byte[] command138(int id2, int itemID2)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)138);

        packetWriter.writeInt(id2);
        packetWriter.writeInt(itemID2);
        return packetWriter.toPacket(itemID2);
    }


    /**
     * Request 79 writes f_type and x as ints, then y as UTF.
     */
    public static synchronized byte[] command79(int f_type, int x, String y)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)79);

        packetWriter.writeInt(f_type);
        packetWriter.writeInt(x);
        packetWriter.writeUTF(y);
        return packetWriter.toPacket();
    }


    /**
     * Request 80 carries s as UTF.
     */
    public static synchronized byte[] command80(String s)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)80);

        packetWriter.writeUTF(s);
        return packetWriter.toPacket();
    }


    /**
     * Request 81 writes first as an int, then second as UTF.
     */
    public static synchronized byte[] command81(int first, String second)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)81);

        packetWriter.writeInt(first);
        packetWriter.writeUTF(second);
        return packetWriter.toPacket();
    }


    /**
     * Request 82 writes first, then second, as ints.
     */
    public static synchronized byte[] command82(int first, int second)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)82);

        packetWriter.writeInt(first);
        packetWriter.writeInt(second);
        return packetWriter.toPacket();
    }


    /**
     * Request 83 writes first as an int, then second as a byte.
     */
    public static synchronized byte[] command83(int first, byte second)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)83);

        packetWriter.writeInt(first);
        packetWriter.writeByte(second);
        return packetWriter.toPacket();
    }

    /**
     * Request 84 writes type as an int, then name and ip as UTF strings.
     */
    public static synchronized byte[] command84(int type, String name, String ip)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)84);

        packetWriter.writeInt(type);
        packetWriter.writeUTF(name);
        packetWriter.writeUTF(ip);
        return packetWriter.toPacket();
    }

    /**
     * Request 93 carries monID as an int.
     */
    public static synchronized byte[] command93(int monID)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)93);

        packetWriter.writeInt(monID);
        return packetWriter.toPacket();
    }


    /**
     * Request 99 writes monID, then animID, as ints.
     */
    public static synchronized byte[] command99(int monID, int animID)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)99);

        packetWriter.writeInt(monID);
        packetWriter.writeInt(animID);
        return packetWriter.toPacket();
    }


    /**
     * Request 101 writes monID as an int, then typeItem and dis as bytes; request 104 has the same
     * layout.
     */
    public static synchronized byte[] command101(int monID, byte typeItem, byte dis)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)101);

        packetWriter.writeInt(monID);
        packetWriter.writeByte(typeItem);
        packetWriter.writeByte(dis);
        return packetWriter.toPacket();
    }


    /**
     * Request 103 writes monID and typeItem, both as ints.
     */
    public static synchronized byte[] command103(int monID, int typeItem)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)103);

        packetWriter.writeInt(monID);
        packetWriter.writeInt(typeItem);
        return packetWriter.toPacket();
    }

    /**
     * Request 104 shares request 101's layout under its own code.
     */
    public static synchronized byte[] command104(int monID, byte typeItem, byte dis)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)104);

        packetWriter.writeInt(monID);
        packetWriter.writeByte(typeItem);
        packetWriter.writeByte(dis);
        return packetWriter.toPacket();
    }

    /**
     * Request 102 writes account, pass and gameVer as UTF strings exactly as given; none goes
     * through encrypt.
     */
    public static synchronized byte[] command102(String account, String pass, String gameVer)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)102);
        packetWriter.writeUTF(account);
        packetWriter.writeUTF(pass);
        packetWriter.writeUTF(gameVer);

        return packetWriter.toPacket();
    }

    /**
     * Request 112 writes Cmd as a short, a short count, then each string in order. The loop bound
     * is the count after the cast to short: 3 strings give count 3 and three UTF fields, but 40000
     * strings become -25536 and the loop writes none.
     */
    public static synchronized byte[] command112(short Cmd, String[] values)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)112);
        packetWriter.writeShort(Cmd);
        short lent = (short)values.length;
        packetWriter.writeShort(lent);
        for(int i = 0; i< lent;i++)
        {
            packetWriter.writeUTF(values[i]);
        }
        return packetWriter.toPacket();

    }

    /**
     * Request 3586 writes fileName, then fileID, as UTF strings.
     */
    public static synchronized byte[] command3586(String fileName, String fileID)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)3586);

        packetWriter.writeUTF(fileName);
        packetWriter.writeUTF(fileID);
        return packetWriter.toPacket();
    }

    /**
     * Generic builder that writes the given request number, Zone as a short, then each argument
     * through writeObject in array order; a null args array throws NullPointerException at
     * args.length once the header and zone are written.
     */
    public static synchronized byte[] buildWithZone(short number, short Zone, Object[] args)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest(number);
        packetWriter.writeShort(Zone);
        for(int i = 0; i < args.length; i++ )
            packetWriter.writeObject(args[i]);
        return packetWriter.toPacket();
    }
    /**
     * Like buildWithZone but with no zone field; an empty array yields a header-only packet and a
     * null array throws NullPointerException.
     */
    public static synchronized byte[] build(short number, Object[] args)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest(number);
        for(int i = 0; i < args.length; i++ )
            packetWriter.writeObject(args[i]);
        byte[] arrByte  = packetWriter.toPacket();
        return arrByte;
    }
    /**
     * Same as build, except that a null args array is accepted and gives the same header-only
     * packet as an empty one.
     */
    public static synchronized byte[] buildOptional(short number, Object[] args)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest(number);
        if(args != null)
            for(int i = 0; i < args.length; i++ )
                packetWriter.writeObject(args[i]);
        return packetWriter.toPacket();
    }

    /**
     * Request 113 writes lentFile as an int, lang and keyIni as UTF, res as a byte and sizeResp as
     * an int. sizeEach is never written; it only feeds the toPacket argument sizeResp + 4 +
     * sizeEach, so 100 and 20 give 124.
     */
    public static synchronized byte[] command113(int lentFile, String lang, String keyIni, byte res, int sizeResp, int sizeEach)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)113);

        packetWriter.writeInt(lentFile);
        packetWriter.writeUTF(lang);
        packetWriter.writeUTF(keyIni);
        packetWriter.writeByte(res);
        packetWriter.writeInt(sizeResp);
        return packetWriter.toPacket(sizeResp + 4 + sizeEach);
    }

    /**
     * Request 114 carries idPlayer as an int.
     */
    public static synchronized byte[] command114(int idPlayer)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)114);

        packetWriter.writeInt(idPlayer);
        return packetWriter.toPacket();
    }


    /**
     * Request 115 writes idPlayer as an int, typeShop, useCash and typeMoney as bytes, nameItem as
     * UTF and priceMoney as an int.
     */
    public static synchronized byte[] command115(int idPlayer, byte typeShop, byte useCash, byte typeMoney, String nameItem, int priceMoney)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)115);

        packetWriter.writeInt(idPlayer);
        packetWriter.writeByte(typeShop);
        packetWriter.writeByte(useCash);
        packetWriter.writeByte(typeMoney);
        packetWriter.writeUTF(nameItem);
        packetWriter.writeInt(priceMoney);
        return packetWriter.toPacket();
    }

    /**
     * Request 117 writes itemID and typeUse as ints, then typeItem as a byte.
     */
    public static synchronized byte[] command117(int itemID, int typeUse, byte typeItem)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)117);

        packetWriter.writeInt(itemID);
        packetWriter.writeInt(typeUse);
        packetWriter.writeByte(typeItem);
        return packetWriter.toPacket();
    }

    /**
     * Request 118 writes itemID, typeItem and useItem as three ints.
     */
    public static synchronized byte[] command118(int itemID, int typeItem, int useItem)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)118);

        packetWriter.writeInt(itemID);
        packetWriter.writeInt(typeItem);
        packetWriter.writeInt(useItem);
        return packetWriter.toPacket();
    }

    /**
     * Request 119 writes idUser as an int, then _useItem as UTF.
     */
    public static synchronized byte[] command119(int idUser, String _useItem)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)119);
        packetWriter.writeInt(idUser);
        packetWriter.writeUTF(_useItem);
        return packetWriter.toPacket();
    }

    /**
     * Request 120 writes idPlayer and itemID as ints, status as a byte and pass as UTF, without
     * encryption.
     */
    public static synchronized byte[] command120(int idPlayer, int itemID, byte status, String pass)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)120);

        packetWriter.writeInt(idPlayer);
        packetWriter.writeInt(itemID);
        packetWriter.writeByte(status);
        packetWriter.writeUTF(pass);
        return packetWriter.toPacket();
    }

    /**
     * Request 121 writes checkNumItem as an int, then _itemID and _itemExchange as UTF.
     */
    public static synchronized byte[] command121(int checkNumItem, String _itemID, String _itemExchange)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)121);

        packetWriter.writeInt(checkNumItem);
        packetWriter.writeUTF(_itemID);
        packetWriter.writeUTF(_itemExchange);
        return packetWriter.toPacket();
    }

    /**
     * Request 122 writes area as a short, then hands id and data together to writeIntBytes, the
     * only builder here that calls it.
     */
    public static synchronized byte[] command122(short area, int id, byte[] data)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)122);
        packetWriter.writeShort(area);
        packetWriter.writeIntBytes(id, data);
        return packetWriter.toPacket();
    }

    /**
     * Request 123 carries userID as an int.
     */
    public static synchronized byte[] command123(int userID)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)123);
        packetWriter.writeInt(userID);
        return packetWriter.toPacket();
    }

    /**
     * Request 126 writes groundID and id as ints, then causeDie as a byte.
     */
    public static synchronized byte[] command126(int groundID, int id, byte causeDie)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)126);
        packetWriter.writeInt(groundID);
        packetWriter.writeInt(id);
        packetWriter.writeByte(causeDie);
        return packetWriter.toPacket();
    }

    /**
     * Request 106 writes useCash as a byte, then ID as a short.
     */
    public static synchronized byte[] command106(byte useCash, short ID)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)106);
        packetWriter.writeByte(useCash);
        packetWriter.writeShort(ID);
        return packetWriter.toPacket();
    }

    /**
     * Request 125 carries bag as UTF.
     */
    public static synchronized byte[] command125(String bag)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)125);
        packetWriter.writeUTF(bag);
        return packetWriter.toPacket();
    }

    /**
     * Request 128 writes id as an int, then countID as a byte.
     */
    public static synchronized byte[] command128(int id, byte countID)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)128);
        packetWriter.writeInt(id);
        packetWriter.writeByte(countID);
        return packetWriter.toPacket();
    }

    /**
     * Request 129 writes id as an int, status as a byte and value as an int.
     */
    public static synchronized byte[] command129(int id, byte status, int value)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)129);
        packetWriter.writeInt(id);
        packetWriter.writeByte(status);
        packetWriter.writeInt(value);
        return packetWriter.toPacket();
    }

    /**
     * Header-only request 130.
     */
    public static synchronized byte[] command130()
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)130);
        return packetWriter.toPacket();
    } 
    
    /**
     * Header-only request 131.
     */
    public static synchronized byte[] command131()
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)131);
        return packetWriter.toPacket();
    }

    /**
     * Header-only request 134.
     */
    public static synchronized byte[] command134()
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)134);
        return packetWriter.toPacket();
    }
    
    /**
     * Request 132 starts like request 62 with two ints, a byte, a UTF skill and the danhra int,
     * but ends with the mp byte and calls the no-argument toPacket.
     */
    public static synchronized byte[] command132(int IDselect, int x, byte type, String skill, int danhra, byte mp)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)132);
        packetWriter.writeInt(IDselect);
        packetWriter.writeInt(x);
        packetWriter.writeByte(type);
        packetWriter.writeUTF(skill);
        packetWriter.writeInt(danhra);
        packetWriter.writeByte(mp);
        return packetWriter.toPacket();
    }

    /**
     * Request 153 writes idPlayer as an int, then param as UTF.
     */
    public static synchronized byte[] command153(int idPlayer, String param)
    {
        PacketWriter packetWriter = PacketWriter.getInstance();
        packetWriter.reset();
        packetWriter.writeRequest((short)153);
        packetWriter.writeInt(idPlayer);
        packetWriter.writeUTF(param);
        return packetWriter.toPacket();

    }

}
