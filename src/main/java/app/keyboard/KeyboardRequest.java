/*
 * Mutable pairing of a keyboard parameter with the value to set for it, consumed by
 * KeyboardReader.applySettings.
 */
package app.keyboard;

import ru.altato.mobileDriver.utility.reader.Value;
import ru.altato.mobileDriver.utility.reader.keyboardReader.KeyboardReaderParams;

public class KeyboardRequest
{

	public KeyboardReaderParams params;
	public Value value;





	public KeyboardRequest(KeyboardReaderParams params, Value value)
	{
		this.params = params;
		this.value = value;
	}
	
}
