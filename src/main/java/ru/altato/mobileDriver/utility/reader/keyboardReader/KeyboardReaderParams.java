package ru.altato.mobileDriver.utility.reader.keyboardReader;

/**
 * Параметры, которые настраиваются при создании KeyboardReader
 */
public enum KeyboardReaderParams {
	/**
	 * The service's "enable" setting: turns its key-event forwarding on or off.
	 */
	KEYBOAR_EVENT_ON;
}
