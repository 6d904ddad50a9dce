/*
 * Serializable holder of a driver version, a log flag and a log path, which it renders as an XML
 * description. toXml writes one empty DriverDescription element whose attributes mix fixed text
 * with the three fields, and returns the whole document as a string.
 */
package ru.altato.mobileDriver.data;

import android.util.Xml;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlSerializer;

public class Description implements Serializable {
    public Description(String version, Boolean logEnabled, String logPath) {
        this.version = version;
        this.logPath = logPath;
        this.logEnabled = logEnabled;
    }
    public final String version;
    public final String logPath;
    public final Boolean logEnabled;

    /**
     * The output is an XML declaration with UTF-8 encoding and standalone set to no, followed by
     * the single element. Any IOException from the serializer reaches the caller.
     */
    public final String toXml() throws IOException {
        XmlSerializer serializer = Xml.newSerializer();

        try (StringWriter writer = new StringWriter()) {
            serializer.setOutput(writer);
            serializer.startDocument(StandardCharsets.UTF_8.name(), false);

            serializer.startTag(null, "DriverDescription");
            serializer.attribute(null, "Name", "ПРИМЕРСОФТ: Драйвер устройств ввода данных");
            serializer.attribute(null, "Description", "Работает с устройствами ввода: сканер ШК, NFC, RFID, аппаратная клавиатура. Позволяет получать данные через ВнешнееСобытие. Дополнительно реализует API для работы с FTP, генератором голоса, монитор файловой системы и т.д. (см. описание)");
            serializer.attribute(null, "EquipmentType", "СканерШтрихкода");
            serializer.attribute(null, "IntegrationComponent", "False");
            serializer.attribute(null, "MainDriverInstalled", "False");
            // The same version string fills both DriverVersion and IntegrationComponentVersion.
            serializer.attribute(null, "DriverVersion", this.version);
            serializer.attribute(null, "IntegrationComponentVersion", this.version);
            serializer.attribute(null, "IsEmulator", "False");
            serializer.attribute(null, "DownloadURL", "https://vendor.example/catalog/mobilnyy_drayver_1s/");
            // logEnabled is a Boolean, so unboxing it throws NullPointerException if it was
            // constructed with null. true gives "True" and false gives "False".
            serializer.attribute(null, "LogIsEnabled", this.logEnabled ? "True" : "False");
            serializer.attribute(null, "LogPath", this.logPath);
            serializer.endTag(null, "DriverDescription");

            // endDocument closes open tags and flushes the serializer into the StringWriter.
            // Reading the writer before this call could miss buffered output.
            serializer.endDocument();
            return writer.toString();
        }
    }
}
