/*
 * Checks the byte layout of fish and message records by writing each to a DataOutputStream and
 * reading the fields back in order. It also checks the fish price, the message time format and
 * TextWrap's line breaking with the default font. The MIDlet is started once for the whole class.
 */
package de.ralrirel.fishies;

import static org.junit.Assert.*;

import de.ralrirel.TextWrap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordTest {

  @BeforeClass
  public static void start() {
    Phone.start();
  }

  @Test
  public void fishRecordKeepsItsFieldOrderAndPriceRewardsWeightAndHealth() throws Exception {
    Fish fish = new Fish();
    fish.name = "Nemo";
    fish.weight = 32;
    fish.stage = 1;
    fish.feedTime = 5;
    fish.birthTime = 9;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    fish.writeTo(new DataOutputStream(bytes));
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    assertEquals("Nemo", in.readUTF());
    assertEquals(32, in.readInt());
    assertEquals(1, in.readInt());
    assertEquals(5, in.readLong());
    // The two ints after feedTime are values the test never sets, so they come from a new fish's
    // defaults.
    assertEquals(256, in.readInt());
    assertEquals(0xff0000, in.readInt());
    in.skipBytes(8);
    assertEquals(9, in.readLong());
    // Nothing may follow birthTime, so a field added to writeTo must be added here too.
    assertEquals(0, in.available());

    // Worked prices: weight 32 at health 256 gives 34. Halving health to 128 gives 14, less than
    // half. Weight 10 at full health gives 7.
    assertEquals(34, fish.getPrice());
    fish.health = 128;
    assertEquals(14, fish.getPrice());
    fish.weight = 10;
    fish.health = 256;
    assertEquals(7, fish.getPrice());
  }

  @Test
  public void messageRecordKeepsItsFieldOrderAndFormatsItsTime() throws Exception {
    TimestampRecord record = new TimestampRecord();
    Calendar time = Calendar.getInstance();
    // Seconds and milliseconds keep the current time, which the minute-precision format below
    // ignores.
    time.set(2009, Calendar.MARCH, 7, 5, 4);
    record.timestamp = time.getTime().getTime();
    record.status = 1;
    record.type = 6;
    record.text = "grown";
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    record.writeTo(new DataOutputStream(bytes));
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    assertEquals(record.timestamp, in.readLong());
    assertEquals(1, in.readByte());
    assertEquals(6, in.readInt());
    assertEquals("grown", in.readUTF());

    // The month is a short name, the year two digits, and hour and minute are zero-padded.
    assertEquals("7/Mar/09 05:04", TimestampRecord.formatTimestamp(record.timestamp));
  }

  @Test
  public void textWrapBreaksAtNewlinesSpacesAndHyphensAndCutsLongWords() {
    Font font = Font.getDefaultFont();
    assertEquals(lines("one", "two"), TextWrap.wrap("one\ntwo", font, 1000));
    // The width of "one t" is too small for "one two", so the line breaks at the space and the
    // space is dropped.
    assertEquals(lines("one", "two"), TextWrap.wrap("one two", font, font.stringWidth("one t")));
    // At a hyphen the break keeps the hyphen at the end of the first line.
    assertEquals(lines("one-", "two"), TextWrap.wrap("one-two", font, font.stringWidth("one-t")));
    // With no space or hyphen, the word is cut where the width runs out.
    assertEquals(lines("abc", "def"), TextWrap.wrap("abcdef", font, font.stringWidth("abc")));
  }

  static Vector lines(String a, String b) {
    Vector lines = new Vector();
    lines.addElement(a);
    lines.addElement(b);
    return lines;
  }
}
