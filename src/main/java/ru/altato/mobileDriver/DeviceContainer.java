package ru.altato.mobileDriver;

import java.util.LinkedHashMap;

/**
 * Named holder of string properties; LinkedHashMap keeps insertion order when they are listed.
 */
public final class DeviceContainer {

  public String name;
  public LinkedHashMap properties;

  public DeviceContainer(String _type) {
    name = _type;
    properties = new LinkedHashMap<String, String>();
  }

  public enum devType {
    DEV_UNKNOWN,
    DEV_SCANNER,
    DEV_NFC,
    DEV_KEYBOARD,
    DEV_RFID
  }
}
