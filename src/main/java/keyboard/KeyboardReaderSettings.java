package keyboard;

import ru.altato.mobileDriver.utility.reader.Value;
import ru.altato.mobileDriver.utility.reader.keyboardReader.KeyboardReaderParams;

/**
 * Настройки использования сканирования в приложении
 */
public final class KeyboardReaderSettings {

    public KeyboardReaderParams params;
    public Value value;


    /**
     * Конструктор, по умолчанию параметр считывателя клаввиатуры в состоянии ВКЛ 
     */
    public KeyboardReaderSettings(Value value){
        // params is always KEYBOAR_EVENT_ON. Only the value varies, and it is stored exactly as
        // passed.
        this.params = KeyboardReaderParams.KEYBOAR_EVENT_ON;
        this.value = value;
    }

}
