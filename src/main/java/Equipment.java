/*
 * Builds equipment items from GameTables rows, turns their attribute columns into a markup
 * description, draws their icon and stores their changing state. produce is the factory: it copies
 * a template row into a 27-slot attribute array and fills the sockets, and create wraps it to set
 * enhanceLevel. buildDescription and draw read attributes by the column layout that produce sets
 * up. save and load must handle fields in the same order so a stream reads back correctly.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public class Equipment {
    private short templateId;       // 模板id
    /**
     * Fixed at 27 columns: column 0 selects the attrGroups row, column 20 offsets the icon and
     * column 26 holds the grade; -32768 marks an absent value.
     */
    private int[] attributes;       // 属性
    private String name;
    public short[] sockets;         // 孔
    public short bagIndex;        // 在背包里的位置
    public boolean marked;
    public int enhanceLevel;

    /**
     * Each row lists, in display order, the attribute columns shown for one value of column 0.
     */
    public static final int[][] attrGroups = {
            {1, 8, 4, 26}, {2, 4, 26}, {2, 6, 4, 26},
            {2, 5, 4, 26}, {7, 4, 26}, {6, 5, 4, 26}
    }; // 属性组合
    public static final int[] colors = {0xFFFFFF, 0x3FFC47, 0xFA0718}; // 描述文字的颜色

    private Equipment() {
        this.sockets = null;
    }

    public static Equipment create(int templateId, int enhanceLevel) {
        Equipment e = produce(templateId);
        e.enhanceLevel = enhanceLevel;
        return e;
    }

    public short getTemplateId() {
        return this.templateId;
    }

    public static Equipment produce(int templateId) {
        // An id outside itemData gives a console message and null, so callers of produce and
        // create get null for a bad id.
        if (templateId >= 0 && templateId < GameTables.itemData.length) {
            Equipment equip = new Equipment();
            equip.templateId = (short) templateId;
            equip.name = GameTables.weaponNames[templateId];
            equip.bagIndex = -1;
            equip.attributes = new int[27];
            // A template row that reaches column 22 gets three zeroed sockets instead of a stored
            // value, which also skips the rankTable sockets below.
            for (int k = 0; k < GameTables.itemData[equip.templateId].length; k++) {
                if (k == 22) {
                    equip.sockets = new short[3];
                } else {
                    equip.attributes[k] = GameTables.itemData[templateId][k];
                }
            }
            int rank = equip.attributes[0];
            // Otherwise the first three entries of the rank's rankTable row become the sockets;
            // with neither, sockets stays null.
            if (equip.sockets == null && GameTables.rankTable[rank] != null) {
                equip.sockets = new short[3];
                System.arraycopy(GameTables.rankTable[equip.attributes[0]], 0, equip.sockets, 0, equip.sockets.length);
            }
            // The grade always starts at 0, whatever the template row holds.
            equip.attributes[26] = 0;
            return equip;
        } else {
            System.out.println("error:Equip->ProduceEquip(int id):id is error!");
            return null;
        }
    }

    public short getTypeId() {
        return this.templateId;
    }

    /**
     * Mode 0 joins parts with "&", any other mode with nothing. For group 1 ({2, 4, 26}) mode 0
     * gives "L2:[/c=green]v2 [/c=white]&L4:[/c=green]v4 [/c=white]&[/x=grade]&" followed by the
     * item's description text.
     */
    public String buildDescription(int mode) {
        String separator = "";
        if (mode == 0) {
            separator = "&";
        }
        String text = "";
        int group = getAttribute(0);
        for (int j = 0; j < attrGroups[group].length; j++) {
            int t = attrGroups[group][j];
            if (this.attributes[t] == -32768) {
                continue;
            }
            switch (attrGroups[group][j]) {
                case 13:
                    // 武器伤害属性附加1
                    text = text + this.attributes[16] + "%的概率附加" + this.attributes[13] + "级冰伤害" + separator;
                    break;
                case 14:
                    // 武器伤害属性附加2
                    text = text + this.attributes[17] + "%的概率附加" + this.attributes[14] + "级毒伤害" + separator;
                    break;
                case 15:
                    // 武器伤害属性附加3
                    text = text + this.attributes[18] + "%的概率附加" + this.attributes[15] + "级晕伤害" + separator;
                    break;
                case 26:
                    text = text + "[/x=" + GameTables.gradeNames[this.attributes[26]] + "]" + separator;
                    break;
                default:
                    // 普通属性: 名称:数值
                    if (4 == attrGroups[group][j]) {
                        text += separator;
                    }
                    text = text + GameTables.attributeLabels[t];
                    text = text + ":";
                    // The colour ints are concatenated in decimal, so green appears as 4193351 in
                    // the markup.
                    text = text + "[/c=" + colors[1] + "]";
                    text = text + this.attributes[t] + " ";
                    text = text + "[/c=" + colors[0] + "]";
                    if (4 == attrGroups[group][j]) {
                        text += separator;
                    }
                    break;
            }
        }
        text += GameTables.itemDescriptions[this.getTypeId()];
        return text;
    }

    public String getName() {
        return this.name;
    }

    public int getAttribute(int index) {
        // Out-of-range indexes return the same -32768 that flags absent attributes, so callers
        // cannot tell the two apart.
        return index >= 0 && index < 27 ? this.attributes[index] : -32768;
    }

    /** 铁匠合成成功时提升品级 (列 26) */
    public void setAttribute(int index, int value) {
        this.attributes[index] = value;
    }

    public void draw(Graphics g, short[] pos, boolean showMark) {
        // The icon id is 500 plus column 20, so column 20 picks the item's sprite.
        SpriteRenderer.drawIcon(g, 0x01F4 + getAttribute(20), pos);
        if (showMark && this.marked) {
            g.setColor(0x00FF00);
            // The mark is a 3x3 green square inset 2 pixels from the icon's top-left corner.
            g.fillRect(pos[0] + 0x02, pos[1] + 0x02, 0x03, 0x03);
        }
    }

    /**
     * Only attributes, name, bagIndex and marked are written; templateId, sockets and
     * enhanceLevel are not, so load leaves them unchanged.
     */
    public void save(DataOutputStream out) throws Exception {
        GameUtils.writeInts(this.attributes, out);
        out.writeUTF(this.name);
        out.writeShort(this.bagIndex);
        out.writeBoolean(this.marked);

    }

    /**
     * Reads fields in exactly the order save writes them; changing one side alone misaligns every
     * later read.
     */
    public void load(DataInputStream in) throws Exception {
        this.attributes = GameUtils.readInts(in);
        this.name = in.readUTF();
        this.bagIndex = in.readShort();
        this.marked = in.readBoolean();
    }
}
