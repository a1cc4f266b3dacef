/*
 * Models one PTZ control request with capitalized JSON keys: a device id, command and action
 * codes, two points, history and speed values, pan/tilt/zoom floats and two lists of nested items.
 * Every method is a plain getter or setter with no validation. Numeric fields are primitives and
 * read as 0 when a key is missing, while both lists stay null.
 */
package com.allemex.tsm.model.action;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.List;

@JsonRootName("PtzControlRequestXml")
public class PtzControlRequestXml {

  public long getDeviceUID()
  {
    return deviceUID;
  }

  public long getCommand()
  {
    return command;
  }

  public long getAction()
  {
    return action;
  }

  public int getX1()
  {
    return x1;
  }

  public int getY1()
  {
    return y1;
  }

  public int getX2()
  {
    return x2;
  }

  public int getY2()
  {
    return y2;
  }

  /**
   * history and speed are plain ints with no range check; a stored 0 cannot be told apart from a
   * missing key.
   */
  public int getHistory()
  {
    return history;
  }

  public int getSpeed()
  {
    return speed;
  }

  public List<LISTITEM> getListitem()
  {
    return listitem;
  }

  public float getPan()
  {
    return pan;
  }

  public float getTilt()
  {
    return tilt;
  }

  public float getZoom()
  {
    return zoom;
  }

  public List<LISTSESSIONID> getListsessionid()
  {
    return listsessionid;
  }

  public void setDeviceUID(long deviceUID)
  {
    this.deviceUID = deviceUID;
  }

  public void setCommand(long command)
  {
    this.command = command;
  }

  public void setAction(long action)
  {
    this.action = action;
  }

  public void setX1(int x1)
  {
    this.x1 = x1;
  }

  public void setY1(int y1)
  {
    this.y1 = y1;
  }

  public void setX2(int x2)
  {
    this.x2 = x2;
  }

  public void setY2(int y2)
  {
    this.y2 = y2;
  }

  public void setHistory(int history)
  {
    this.history = history;
  }

  public void setSpeed(int speed)
  {
    this.speed = speed;
  }

  public void setListitem(List<LISTITEM> listitem)
  {
    this.listitem = listitem;
  }

  public void setPan(float pan)
  {
    this.pan = pan;
  }

  public void setTilt(float tilt)
  {
    this.tilt = tilt;
  }

  public void setZoom(float zoom)
  {
    this.zoom = zoom;
  }

  public void setListsessionid(List<LISTSESSIONID> listsessionid)
  {
    this.listsessionid = listsessionid;
  }

  @JsonProperty("DeviceUID")
  protected long                deviceUID;
  @JsonProperty("Command")
  protected long                command;
  @JsonProperty("Action")
  protected long                action;
  /**
   * Two points given as int pairs; no order between them is enforced, so X2 may be smaller than
   * X1.
   */
  @JsonProperty("X1")
  protected int                 x1;
  @JsonProperty("Y1")
  protected int                 y1;
  @JsonProperty("X2")
  protected int                 x2;
  @JsonProperty("Y2")
  protected int                 y2;
  @JsonProperty("History")
  protected int                 history;
  @JsonProperty("Speed")
  protected int                 speed;
  /**
   * The key LIST_ITEM holds an array of LISTITEM objects; when the key is missing the getter
   * returns null, not an empty list.
   */
  @JsonProperty("LIST_ITEM")
  protected List<LISTITEM>      listitem;
  /**
   * Stored as float, so a double such as PTZInfo's pan must be cast down and keeps about seven
   * significant digits, e.g. 0.123456789 becomes 0.12345679.
   */
  @JsonProperty("Pan")
  protected float               pan;
  @JsonProperty("Tilt")
  protected float               tilt;
  @JsonProperty("Zoom")
  protected float               zoom;
  @JsonProperty("LIST_SESSIONID")
  protected List<LISTSESSIONID> listsessionid;


  /**
   * One named entry of LIST_ITEM, read from the keys Index and Name; index reads as 0 and name as
   * null when absent.
   */
  public static class LISTITEM {

    public long getIndex()
    {
      return index;
    }

    public String getName()
    {
      return name;
    }

    public void setIndex(long index)
    {
      this.index = index;
    }

    public void setName(String name)
    {
      this.name = name;
    }

    @JsonProperty("Index")
    protected long   index;
    @JsonProperty("Name")
    protected String name;
  }


  /**
   * Wraps one session id under the key SessionID, so LIST_SESSIONID is an array of objects rather
   * than bare numbers, e.g. [{"SessionID":7}].
   */
  public static class LISTSESSIONID {

    public long getSessionID()
    {
      return sessionID;
    }

    public void setSessionID(long sessionID)
    {
      this.sessionID = sessionID;
    }

    @JsonProperty("SessionID")
    protected long sessionID;
  }
}
