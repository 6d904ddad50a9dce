package ru.altato.mobileDriver.utility.reader.keyboardReader;

/**
 * Параметры, которые настраиваются при создании KeyboardReader
 */
public enum KeyboardReaderParams {
	/**
	 * Only constant of the enum; its name is kept exactly as spelled because callers refer to it
	 * by that name.
	 */
	KEYBOAR_EVENT_ON;
}
