/*
 * A page decoder that turns binary page data into an LCDUI Form, shows it and blocks the caller
 * until a command is chosen. The command's field values are then sent through the client and the
 * page target built from its parts is loaded. fieldsByName holds inputs, choiceValues the values
 * of exclusive choices and actionParams each command's target parts; jumpPage clears all three per
 * page.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;

public class FormPage implements PageDecoder, CommandListener {

  /**
   * It has no parts in actionParams, so choosing it only releases the waiting thread.
   */
  private static Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);
  private Hashtable actionParams = new Hashtable();
  private int pageId;
  private int channel;
  private Form form;
  private Hashtable fieldsByName = new Hashtable();
  private Hashtable choiceValues = new Hashtable();

  public static void register(int pageType) {
    DisplayHelper.registerPage(pageType, new FormPage());
  }

  private FormPage() {
  }

  public String readTitle(byte[] data, int offset, int length) {
    return title(data, offset, length);
  }

  /** The UTF title that page data begins with, or "Info" where it cannot be read. */
  static String title(byte[] data, int offset, int length) {
    try {
      return DisplayHelper.dataStream(data, offset, length).readUTF();
    } catch (IOException e) {
      return "Info";
    }
  }

  /**
   * After the skipped title and short come a count byte and that many records: type 2 a string, 1
   * an image (alignment byte, short length, bytes); every other type starts with a field name: 7 a
   * text field with flag bits for label and text, 3 a 32-character text field, 4 one checkbox, 6 a
   * command with target parts, anything else an exclusive choice of label/value pairs. Errors and
   * an interrupted wait end the method silently.
   */
  public void jumpPage(int pageType, int pageId, int channel, byte[] data, int offset, int length) {
    Debug.log(this,
        new StringBuffer().append("JumpPage for ").append(pageType).append(",").append(pageId).append(",").append(channel)
        .toString());
    choiceValues.clear();
    actionParams.clear();
    fieldsByName.clear();
    this.pageId = pageId;
    this.channel = channel;
    try {
      form = new Form(null);
      DataInputStream in = DisplayHelper.dataStream(data, offset, length);
      in.readUTF();
      in.readShort();
      // Signed, so counts above 127 read as negative and no records are read.
      byte count = in.readByte();
      for(int i = 0 ; i < count ; i++) {
        byte type = in.readByte();
        if(type == 2) {
          form.append(in.readUTF());
        } else if(type == 1) {
          byte align = in.readByte();
          short size = in.readShort();
          byte[] image = new byte[size];
          in.readFully(image, 0, size);
          // Alignment 3 means right, 2 centre, anything else left.
          ImageItem item = new ImageItem(null, Image.createImage(image, 0, size),
              align == 3 ? ImageItem.LAYOUT_RIGHT : align == 2 ? ImageItem.LAYOUT_CENTER : ImageItem.LAYOUT_LEFT, null);
          form.append(item);
        } else {
          String name = in.readUTF();
          if(type == 7) {
            byte flags = in.readByte();
            boolean hasLabel = (flags & 1) == 1;
            boolean hasText = (flags & 2) == 2;
            String label = hasLabel ? in.readUTF() : null;
            String text = hasText ? in.readUTF() : null;
            byte constraints = in.readByte();
            byte maxSize = in.readByte();
            TextField field = new TextField(label, text, maxSize, constraints);
            fieldsByName.put(name, field);
            form.append(field);
          } else if(type == 3) {
            TextField field = new TextField(null, null, 32, TextField.ANY);
            fieldsByName.put(name, field);
            form.append(field);
          } else if(type == 4) {
            ChoiceGroup group = new ChoiceGroup(null, Choice.MULTIPLE);
            fieldsByName.put(name, group);
            String label = in.readUTF();
            boolean selected = in.readBoolean();
            group.append(label, null);
            group.setSelectedIndex(0, selected);
            form.append(group);
          } else if(type == 6) {
            Command command = new Command(name, Command.OK, 1);
            byte partCount = in.readByte();
            String[] parts = new String[partCount];
            for(int k = 0 ; k < partCount ; k++) {
              parts[k] = in.readUTF();
            }
            actionParams.put(command, parts);
            form.addCommand(command);
          } else {
            ChoiceGroup group = new ChoiceGroup(null, Choice.EXCLUSIVE);
            fieldsByName.put(name, group);
            byte optionCount = in.readByte();
            byte selected = in.readByte();
            for(int k = 0 ; k < optionCount ; k++) {
              String label = in.readUTF();
              String value = in.readUTF();
              group.append(label, null);
              // Key is field name plus option index: name size, index 2 gives size2.
              choiceValues.put(new StringBuffer().append(name).append(k).toString(), value);
            }
            group.setSelectedIndex(selected, true);
            form.append(group);
          }
        }
      }
      // A form without commands gets Continue, whose single empty part yields an empty target.
      if(actionParams.size() == 0) {
        Command command = new Command("Continue", Command.OK, 1);
        actionParams.put(command, new String[] {""});
        form.addCommand(command);
      }
      form.setCommandListener(this);
      form.addCommand(cancelCommand);
      Display.getDisplay(DisplayHelper.midlet).setCurrent(form);
      // Blocks until commandAction calls notifyAnswer, so this must run on a thread other than the
      // one delivering commands.
      waitForAnswer();
    }
    catch (Exception e) {
    }
  }

  // blocks the caller until a command of the form has been handled
  private synchronized void waitForAnswer() throws InterruptedException {
    wait();
  }

  private synchronized void notifyAnswer() {
    notifyAll();
  }

  /**
   * For a MULTIPLE group getSelectedIndex returns -1, so the checkbox gives T or F; an exclusive
   * group gives the value stored for its selected index.
   */
  private Hashtable collectValues() {
    Hashtable values = new Hashtable(fieldsByName.size());
    Enumeration names = fieldsByName.keys();
    while(names.hasMoreElements()) {
      String name = (String) names.nextElement();
      Object field = fieldsByName.get(name);
      String value;
      if(field instanceof TextField) {
        value = ((TextField) field).getString();
      } else {
        ChoiceGroup group = (ChoiceGroup) field;
        int selected = group.getSelectedIndex();
        if(selected == -1) {
          value = group.isSelected(0) ? "T" : "F";
        } else {
          value = (String) choiceValues.get(new StringBuffer().append(name).append(selected).toString());
        }
      }
      values.put(name, value);
    }
    return values;
  }

  /**
   * For commands with parts the payload is _action, the command label, then each non-empty
   * name/value pair; it stays null if writing fails. It is sent and flushed before the next page
   * loads, a page from lookupPage or else the target string. The waiting jumpPage is released in
   * every case.
   */
  public void commandAction(Command command, Displayable displayable) {
    byte[] payload = null;
    String[] parts = (String[]) actionParams.get(command);
    if(null != parts) {
      Hashtable values = collectValues();
      String target = buildTarget(parts, values);
      try {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("_action");
        out.writeUTF(command.getLabel());
        Enumeration names = values.keys();
        while(names.hasMoreElements()) {
          String name = (String) names.nextElement();
          String value = (String) values.get(name);
          if(value.length() > 0) {
            out.writeUTF(name);
            out.writeUTF(value);
          }
        }
        payload = bytes.toByteArray();
      }
      catch (IOException e) {
      }
      GsWrapMidlet client = (GsWrapMidlet) DisplayHelper.client;
      client.send((short) 2, pageId, channel, payload);
      client.flush();
      Object page = GsWrapMidlet.lookupPage(target);
      if(null == page) {
        page = target;
      }
      client.getLoader().load(0, page);
    }
    notifyAnswer();
  }

  // joins the parts; a part starting with '\0' names a field whose value is inserted
  private static final String buildTarget(String[] parts, Hashtable values) {
    StringBuffer buffer = new StringBuffer();
    for(int i = 0 ; i < parts.length ; i++) {
      String part = parts[i];
      if(part.length() > 0) {
        if(part.startsWith("\0")) {
          String value = (String) values.get(part.substring(1));
          if(null != value) {
            buffer.append(value);
          }
        } else {
          buffer.append(part);
        }
      }
    }
    return buffer.toString();
  }
}
