package ru.altato.mobileDriver;

import java.util.LinkedHashMap;

/**
 * Named holder of the device's readers by type; LinkedHashMap keeps insertion order when they are listed.
 */
public final class DeviceContainer {

  public String name;
  public LinkedHashMap<devType, Reader2> properties;

  public DeviceContainer(String name) {
    this.name = name;
    properties = new LinkedHashMap<>();
  }

  public enum devType {
    DEV_UNKNOWN,
    DEV_SCANNER,
    DEV_NFC,
    DEV_KEYBOARD,
    DEV_RFID
  }
}
