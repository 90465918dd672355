/*
 * Builds stackable consumable items from the ItemData table by id, renders their icon with a stack
 * count and slot marker, composes their effect description, reverses their stat effects on the
 * player, and saves or loads their per-instance fields. Every stat is read live from the ItemData
 * row chosen by id, so only name, count, slot and target live on the instance.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public class Consumable {
	private short id;
	private String name;
	public short count;
	public byte slot;
	public short target;

	public int selectedIndex = -1;
	public static final int[] effectTypes = { 2, 3, 4, 5, 6, 7, 8 };
	public static final String[] effectNames = { "攻+", "防+", "命+", "魔+", "经验+",
			"提升技能", "效果持续时间" };
	public static final String[] effectTags = { "[/c=5666]", "[/c=1254]",
			"[/c=16711680]", "[/c=24828]", "[/c=25698]", "[/c=25698]",
			"[/c=5437048]" };

	private Consumable() {
	}

	/**
	 * Ids outside the stats table give null, so callers must check. The starting count comes from
	 * stat column 9, and slot and target start at -1, which draw treats as unassigned.
	 */
	public static Consumable create(int id) {
		if ((id < 0) || (id >= ItemData.stats.length)) {
			System.out.println("error:Drug->produceDrug(int id):id is error!");
			return null;
		}
		Consumable lr = new Consumable();
		lr.id = ((short) id);
		lr.name = ItemData.names[id];
		lr.count = ItemData.stats[id][9];
		lr.target = -1;
		lr.slot = -1;
		return lr;
	}

	public short getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Only columns 0 to 13 are readable; any other index gives Integer.MIN_VALUE, which use()
	 * checks to skip columns past 13.
	 */
	public int getStat(int index) {
		if ((index >= 0) && (index < 14)) {
			return ItemData.stats[getId()][index];
		}
		return -2147483648;
	}

	/**
	 * Only items whose stat 0 is 0 list effects. Each positive column 2 to 8 adds its label.
	 * Column 7 is looked up as a skill name, column 8 gets a seconds suffix, and the others get a
	 * colour tag around the value, reset to Equipment.colors[0]. An "&" then separates the list
	 * from the description.
	 */
	public String describe() {
		String s = "";
		if (getStat(0) == 0) {
			for (int i = 0; i < effectTypes.length; i++) {
				int type = effectTypes[i];
				if (getStat(type) > 0) {
					switch (type) {
					case 7:
						s = s + effectNames[i]
								+ ItemData.skills[getStat(type)][0] + ";";
						break;
					case 8:
						s = s + effectNames[i] + effectTags[i] + getStat(type)
								+ "[/c=" + Equipment.colors[0] + "]" + "秒;";
						break;
					default:
						s = s + effectNames[i] + effectTags[i] + getStat(type)
								+ "[/c=" + Equipment.colors[0] + "]";
					}
				}
			}
			s = s + "&" + ItemData.descriptions[getId()] + ";";
		} else {
			s = s + ItemData.descriptions[getId()] + ";";
		}
		return s;
	}

	public void draw(Graphics g, short[] bounds, boolean showCount, boolean showSlotMark) {
		SpriteRenderer.drawIcon(g, getStat(10), bounds);
		if ((this.count > 0) && (showCount)) {
			short[] d = new short[4];
			// The count box is 18x10 at the lower right, one pixel in, so bounds {10,20,30,30}
			// give {21,40,18,10}.
			d[0] = ((short) (bounds[0] + bounds[2] - 19));
			d[1] = ((short) (bounds[1] + bounds[3] - 10));
			d[2] = 18;
			d[3] = 10;
			SpriteRenderer.drawText(g, String.valueOf(this.count), d, 1);
		}
		if ((this.slot >= 0) && (showSlotMark)) {
			g.setColor(16776960);
			g.fillRect(bounds[0] + 2, bounds[1] + 2, 3, 3);
		}
	}

	// Removes this item's effect from the player.
	public void use() {
		switch (getStat(0)) {
		case 0:
			for (int j = 0; j < ItemData.stats[this.id].length; j++) {
				if (getStat(j) == -2147483648)
					continue;
				short k = ItemData.statTargets[j];
				if (k == -1)
					continue;
				// statTargets maps each item column to a player stat index; -1 marks columns that
				// touch no player stat.
				Game.player.stats[k] -= getStat(j);
			}
			break;
		case 1:
			Game.player.clearFlag(4096);
			Game.player.addDamageText(0, "无敌效果结束");
		}
	}

	/**
	 * The id is not written, so load only restores these four fields and must read them in the
	 * same order.
	 */
	public void save(DataOutputStream dos) throws Exception {
		dos.writeUTF(this.name);
		dos.writeShort(this.count);
		dos.writeByte(this.slot);
		dos.writeShort(this.target);
	}

	public void load(DataInputStream dis) throws Exception {
		this.name = dis.readUTF();
		this.count = dis.readShort();
		this.slot = dis.readByte();
		this.target = dis.readShort();
	}
}
