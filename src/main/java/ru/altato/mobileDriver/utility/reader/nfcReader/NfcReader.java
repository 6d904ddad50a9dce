/*
 * Drives MIFARE Classic and NDEF tag work on Android: open puts the adapter into reader mode,
 * perform turns a settings object into one background tag task, and outcomes come back through the
 * inherited notifyData or notifyError. Each task (full dump, single block read, single block
 * write, NDEF write) is wrapped in a TaskRunner, which calls TagTask.run off the UI thread and
 * then hands the NfcTagInfo or the thrown exception to the ResultListener on the UI thread. The
 * current tag and the current runner are shared fields, and perform refuses new work while no tag
 * is held or the runner's running flag is set. close undoes open by leaving reader mode.
 */
package ru.altato.mobileDriver.utility.reader.nfcReader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.Ndef;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.Locale;

import readers.PackageNames;
import nfc.NFCReaderCallback;
import ru.altato.mobileDriver.Logger;
import ru.altato.mobileDriver.utility.NfcWrapper;
import ru.altato.mobileDriver.utility.reader.nfcReader.NfcTagInfo.mode;

public final class NfcReader extends PackageNames {

    /**
     * Uppercase digits indexed by a 4-bit nibble value from 0 to 15; toHex looks up each half of a
     * byte here.
     */
    public static final char[] HEX_DIGITS = {'0',
            '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Common state for the tag tasks, which are inner classes so they can use the enclosing
     * reader's logger and toHex. sector and block stay 0 unless a subclass constructor sets them;
     * error collects a failure that run rethrows at its end.
     */
    public abstract class BaseTagTask implements TagTask {
        public Tag tag = null;
        public int sector = 0;
        public int block = 0;
        public Exception error = null;

        public BaseTagTask(Tag tag) {
            this.tag = tag;
        }
    }

    /**
     * Replaces the tag's NDEF content with one MIME record; the returned NfcTagInfo carries only
     * default values (mode MODE_TAG, no uid).
     */
    public final class WriteNdefTask extends BaseTagTask {

        public byte[] data;

        public WriteNdefTask(Tag tag, byte[] data) {
            super(tag);
            this.data = data;
        }

        @Override
        public final NfcTagInfo run() throws Exception {
            NfcTagInfo tInfo = new NfcTagInfo();

            // The payload is wrapped as a single MIME record of type text/plain and replaces
            // whatever NDEF message the tag held.
            NdefRecord airRecord = NdefRecord.createMime("text/plain", data);
            NdefMessage airMessage = new NdefMessage(new NdefRecord[]{airRecord});
            // Ndef.get yields null for a tag without NDEF support, so this is checked before
            // connecting.
            Ndef ndefTag = Ndef.get(this.tag);
            if (ndefTag == null) {
                throw new Exception("this tag does not support Ndef tech");
            }
            // If connect or write throws, the exception goes to TaskRunner; a failed write still
            // closes the tag.
            ndefTag.connect();
            try {
                ndefTag.writeNdefMessage(airMessage);
            } finally {
                ndefTag.close();
            }

            return tInfo;

        }
    }

    /**
     * Writes one block after authenticating its sector with the given key A; uid is filled from
     * the tag, and on failure mode becomes MODE_ERROR and the exception is rethrown rather than
     * returned.
     */
    public final class WriteBlockTask extends BaseTagTask {

        public final byte[] key;
        public final byte[] data;

        public WriteBlockTask(Tag tag, int sector, int block, byte[] key, byte[] data) {
            super(tag);
            this.sector = sector;
            this.block = block;
            this.key = key;
            this.data = data;
        }

        @Override
        public final NfcTagInfo run() throws Exception {
            NfcTagInfo tInfo = new NfcTagInfo();
            tInfo.mode = mode.MODE_WRITE_BLOCK;

            try {
                logger.logInfo("writeBlock begin");
                byte[] blockData = new byte[MifareClassic.BLOCK_SIZE];

                // Data is fitted to exactly MifareClassic.BLOCK_SIZE (16) bytes: a 20-byte input
                // keeps its first 16, a 5-byte input is copied and followed by 11 zero bytes, and
                // exactly 16 bytes are cloned.
                if (data.length > MifareClassic.BLOCK_SIZE) {
                    System.arraycopy(data, 0, blockData, 0, MifareClassic.BLOCK_SIZE);
                } else if (data.length < MifareClassic.BLOCK_SIZE) {
                    blockData = new byte[MifareClassic.BLOCK_SIZE];
                    System.arraycopy(data, 0, blockData, 0, data.length);
                    for (int i = data.length; i < MifareClassic.BLOCK_SIZE; i++) {
                        blockData[i] = 0;
                    }
                } else {
                    blockData = data.clone();
                }


                MifareClassic mfc = MifareClassic.get(this.tag);
                tInfo.uid = this.tag.getId();

                try {
                    mfc.connect();
                    final boolean isConnected = mfc.isConnected();
                    if (isConnected) {
                        logger.logInfo("mfc connected");
                        // block is an absolute block index on the tag while sector is the one
                        // authenticated, so the two must match; on a 1K card sector 1 holds blocks
                        // 4 to 7.
                        final boolean auth = mfc.authenticateSectorWithKeyA(sector, key);
                        if (auth) {
                            mfc.writeBlock(block, blockData);
                            tInfo.message = "nfc writed success";
                            logger.logInfo(String.format(Locale.getDefault(), "wrote %s into sector %d block %d", NfcWrapper.bytesToString(blockData), sector, block));
                        } else {
                            throw new Exception("authentication failed");
                        }
                    } else {
                        throw new Exception("mfc not connected");
                    }
                } catch (Exception ex) {
                    tInfo.mode = mode.MODE_ERROR;
                    error = ex;
                    logger.logErrorWithCause(ex.getMessage(), ex);
                } finally {
                    try {
                        mfc.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                error = ex;
            }
            if (null != error) throw error;

            return tInfo;
        }
    }

    /**
     * Reads one block with a caller-supplied key A. The result holds exactly one Sector with one
     * Block, at index 0 of each list, whatever sector and block numbers were requested.
     */
    public final class ReadBlockTask extends BaseTagTask {

        public final byte[] key;

        public ReadBlockTask(Tag tag, int sector, int block, byte[] key) {
            super(tag);
            this.sector = sector;
            this.block = block;
            this.key = key;
        }

        @Override
        public final NfcTagInfo run() throws Exception {
            MifareClassic mfc;
            NfcTagInfo tInfo = new NfcTagInfo();

            tInfo.uid = tag.getId();
            tInfo.mode = mode.MODE_READ_BLOCK;

            mfc = null;
            // The tech list is searched for the MifareClassic class name, so tags without that
            // technology fail with "unsupported tag" before any connection is made.
            String[] techList = tag.getTechList();
            for (String t : techList) {
                if (null != t) {
                    if (t.equals(MifareClassic.class.getName())) {
                        mfc = MifareClassic.get(tag);
                        break;
                    }
                }
            }

            if (null == mfc) {
                throw new Exception("unsupported tag");
            }

            try {
                mfc.connect();
                final boolean isConnected = mfc.isConnected();
                if (isConnected) {
                    logger.logInfo("mfc connected");
                    // Tag geometry is recorded before authentication, so a successful result
                    // describes the whole card even though only one block is read.
                    tInfo.sectorCount = mfc.getSectorCount();
                    tInfo.blockCount = mfc.getBlockCount();
                    tInfo.techList = tag.getTechList();
                    tInfo.size = mfc.getSize();
                    boolean auth = false;
                    auth = mfc.authenticateSectorWithKeyA(sector, key);
                    if (auth) {
                        logger.logInfo("authentication success");
                        NfcTagInfo.Sector sect = new NfcTagInfo.Sector();
                        NfcTagInfo.Block blk = new NfcTagInfo.Block();

                        try {
                            // A failed read is logged and fails the task.
                            blk.data = mfc.readBlock(block);
                        } catch (Exception e) {
                            logger.logInfo(e.toString());
                            throw e;
                        }
                        sect.blocks.add(blk);
                        tInfo.sectors.add(sect);
                        logger.logInfo("tInfo.sectors[" + sector + "].blocks[" + block + "].data= " + toHex(blk.data));
                    } else {
                        throw new Exception("authentication failed");
                    }
                } else {
                    throw new Exception("not connected");
                }
            } catch (Exception ex) {
                error = ex;
                tInfo.mode = mode.MODE_ERROR;
            } finally {
                try {
                    mfc.close();
                    logger.logInfo("mfc closed");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != error) throw error;

            return tInfo;
        }
    }

    /**
     * Dumps every sector using the default key A; each sector yields one Sector entry whose Block
     * entries follow the sector's physical block order.
     */
    public final class ReadTagTask extends BaseTagTask {

        public ReadTagTask(Tag tag) {
            super(tag);
        }

        @Override
        public final NfcTagInfo run() throws Exception {
            logger.logInfo("start readTag task");

            Exception exception = null;
            MifareClassic mfc;
            NfcTagInfo tInfo = new NfcTagInfo();
            tInfo.mode = mode.MODE_READ_TAG;
            // Unlike the block tasks, the full read stores the tag id in tagUid rather than uid.
            tInfo.tagUid = tag.getId();
            logger.logInfo("tag id: " + toHex(tInfo.tagUid));

            /* Determine whether the dumping is supported on this tag */
            mfc = MifareClassic.get(tag);
            // MifareClassic.get gives null for other tag types, which ends the task before
            // connecting.
            if (null == mfc) {
                throw new Exception("unsupported tag");
            }

            try {
                mfc.connect();
                final boolean isConnected = mfc.isConnected();
                if (isConnected) {
                    logger.logInfo("mfc connected");
                    tInfo.sectorCount = mfc.getSectorCount();
                    tInfo.blockCount = mfc.getBlockCount();
                    tInfo.techList = tag.getTechList();
                    tInfo.size = mfc.getSize();

                    if (tInfo.sectorCount <= 0) {
                        throw new Exception("no sectors found");
                    }

                    // A single sector that rejects the default key aborts the whole dump with
                    // "authentication failed", discarding the sectors already read.
                    for (int j = 0; j < tInfo.sectorCount; j++) {
                        boolean auth;
                        auth = mfc.authenticateSectorWithKeyA(j, MifareClassic.KEY_DEFAULT);
                        if (auth) {
                            logger.logInfo("mfc authentication success");

                            NfcTagInfo.Sector sect = new NfcTagInfo.Sector();

                            int bCount;
                            int bIndex;
                            // sectorToBlock gives the first absolute block of sector j and
                            // getBlockCountInSector its size, so bIndex walks just that sector; on
                            // a 1K card sector 2 covers blocks 8 to 11, while the upper sectors of
                            // a 4K card have 16 blocks.
                            bIndex = mfc.sectorToBlock(j);
                            bCount = mfc.getBlockCountInSector(j);

                            for (int i = 0; i < bCount; i++) {
                                NfcTagInfo.Block blk=new NfcTagInfo.Block();
                                // A block that cannot be read is logged and still added with null
                                // data, so positions in the list stay aligned with the card's
                                // blocks.
                                try {
                                    blk.data = mfc.readBlock(bIndex);
                                }catch (Exception e){
                                    logger.logInfo(e.toString()+" "+e.getMessage());
                                }
                                sect.blocks.add(blk);
                                bIndex++;
                            }
                            tInfo.sectors.add(sect);
                        } else {
                            throw new Exception("authentication failed");
                        }
                    }
                } else {
                    throw new Exception("not connected");
                }
            } catch (Exception ex) {
                exception = new Exception(ex.getMessage());
                tInfo.mode = mode.MODE_ERROR;
            } catch (Error err) {
                // close quietly and let the error propagate
                try {
                    mfc.close();
                }catch (Exception e) {
                }
                throw err;
            }
            // a failure while closing replaces any earlier error
            try {
                mfc.close();
            }catch (Exception e) {
                exception = new Exception(e.getMessage());
            }
            if (null != exception) throw exception;

            return tInfo;
        }

    }

    /**
     * A unit of tag work run on TaskRunner's background thread; it returns the result or throws to
     * report failure.
     */
    public interface TagTask {
        NfcTagInfo run() throws Exception;

    }

    /**
     * Receives a finished runner's outcome on the UI thread: onError when the task threw,
     * otherwise onResult.
     */
    public interface ResultListener {
        void onError(Exception error);

        void onResult(NfcTagInfo result);
    }

    /**
     * Raw AsyncTask that executes the first TagTask passed to execute and forwards its outcome to
     * the listener. running is true from onPreExecute until onPostExecute or onCancelled, and
     * perform reads it to refuse overlapping tasks; since AsyncTask allows one execute per
     * instance, perform creates a new runner each time.
     */
    public static final class TaskRunner extends AsyncTask {

        public NfcReader.ResultListener listener = null;
        public Exception error = null;
        public boolean running = false;

        public TaskRunner(NfcReader.ResultListener listener) {
            this.listener = listener;
        }

        @Override
        public final Object doInBackground(Object[] params) {
            // Only tasks[0] runs and extra tasks are ignored; an empty or null array gives a null
            // result with no error, which reaches onResult as null.
            TagTask[] tasks = (TagTask[]) params;
            NfcTagInfo result;

            if (null != tasks && tasks.length >= 1) {
                try {
                    result = tasks[0].run();
                } catch (Exception ex) {
                    // The exception is kept on the runner because doInBackground returns a single
                    // value; onPostExecute checks it first.
                    error = ex;
                    result = null;
                }
            } else {
                result = null;
            }
            return result;
        }

        @Override
        public final void onPostExecute(Object r) {
            NfcTagInfo result = (NfcTagInfo) r;
            super.onPostExecute(result);

            // Runs on the UI thread; an error takes precedence over any result.
            if (null != error) {
                if (null != listener) {
                    listener.onError(error);
                }
            } else {
                //got result
                if (null != listener) {
                    listener.onResult(result);
                }
            }
            running = false;
        }


        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            running = true;
        }

        @Override
        public final void onCancelled() {
            super.onCancelled();
            running = false;
        }
    }

    /**
     * Tag the next perform call acts on; read and write actions are rejected while it is null.
     */
    public Tag tag = null;
    public NfcAdapter adapter;
    /**
     * The latest runner; perform replaces it only when it is null or no longer running.
     */
    public TaskRunner task = null;
    public Activity activity;

    public Logger logger;


    /**
     * Passed to enableReaderMode in open, so it receives tags discovered while reader mode is on.
     */
    public NFCReaderCallback readerCallback = new NFCReaderCallback(this);

    /**
     * Routes task outcomes to the inherited notifyError and notifyData, on the UI thread where
     * TaskRunner calls them.
     */
    public ResultListener listener = new ResultListener() {
        @Override
        public void onError(Exception error) {
            NfcReader.this.notifyError(error);
        }

        @Override
        public void onResult(NfcTagInfo result) {
            NfcReader.this.notifyData(result);
        }
    };

    public NfcReader(Activity activity, PackageNames.ReaderCallback callback) {
        super(activity, callback);
        logger = Logger.getInstance(activity);
        this.activity = activity;
    }

    /**
     * Enables reader mode for NFC-A tags, then broadcasts a "get_license" intent to the service
     * package with this app's package name as the reply target; FLAG_EXCLUDE_STOPPED_PACKAGES
     * keeps stopped apps from receiving it. Returns true on every path, reporting a missing
     * manager or adapter through notifyError and other exceptions only to the log.
     */
    @Override
    public final boolean open() {
        logger.logInfo("begin open nfc");
        logger.logInfo("есть разрешения для NFC");
        try {
            NfcManager manager = (NfcManager) activity.getSystemService(Context.NFC_SERVICE);
            if (null != manager) {
                adapter = manager.getDefaultAdapter();
                if (null != adapter) {
                    adapter.enableReaderMode(activity, readerCallback, NfcAdapter.FLAG_READER_NFC_A, null);
                    logger.logInfo("enable nfc reader mode");
                    Intent intent = new Intent("get_license");
                    intent.setPackage(PackageNames.getServicePackage());
                    intent.putExtra("extra_reply", activity.getPackageName());
                    intent.addFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
                    activity.sendBroadcast(intent);
                    logger.logInfo("got nfcAdapter");
                    return true;
                } else {
                    notifyError(new Exception("device does not supports nfc"));
                }
            } else {
                notifyError(new Exception("device does not supports nfc"));
            }
        } catch (Exception e) {
            logger.logErrorWithCause(e.getMessage() != null ? e.getMessage() : e.toString(), e);
        }
        return true;
    }

    /**
     * Leaves reader mode; false when open never obtained an adapter or disabling threw.
     */
    @Override
    public final boolean close() {
        boolean result = false;
        if (null != adapter) {
            try {
                adapter.disableReaderMode(activity);
                result = true;
            } catch (Exception ex) {
                logger.logErrorWithCause(ex.getMessage(), ex);
            }
        }
        return result;
    }

    @Override
    public final void get(Object settings) {
        NfcReaderSettings readerSettings = (NfcReaderSettings) settings;
    }

    /**
     * Starts at most one background task for the requested action. ACT_NONE, an NDEF read, and a
     * raw write with both sector and block negative start nothing and report nothing.
     */
    @Override
    public final void perform(Object settings) {
        NfcReaderSettings readerSettings = (NfcReaderSettings) settings;
        Exception exception = null;

        switch (readerSettings.nfcAction) {
            case ACT_NONE:
                break;
            case ACT_WRITE: {
                if (null == task || !task.running) {
                    if (null != tag) {
                        switch (readerSettings.nfcDataType) {
                            case DATA_RAW: {
                                // A raw write starts when either block or sector is set, while a
                                // read needs both unset to choose the full dump.
                                if (readerSettings.block >= 0 || readerSettings.sector >= 0) {
                                    task = new TaskRunner(listener);
                                    task.execute(new TagTask[]{new NfcReader.WriteBlockTask(tag, readerSettings.sector, readerSettings.block, readerSettings.key, readerSettings.data)});
                                }
                            }
                            break;
                            case DATA_NdefMessage: {
                                task = new TaskRunner(listener);
                                task.execute(new TagTask[]{new NfcReader.WriteNdefTask(this.tag, readerSettings.data)});
                            }
                        }
                    } else {
                        exception = new Exception("no tag specified");
                    }
                } else {
                    exception = new Exception("task is progress, please try later");
                }
                break;
            }
            case ACT_READ: {
                if (null == task || !task.running) {
                    if (null != tag) {
                        switch (readerSettings.nfcDataType) {
                            case DATA_RAW: {
                                // Both negative selects the full dump with the default key;
                                // otherwise one block is read with the supplied key.
                                if (readerSettings.block < 0 && readerSettings.sector < 0) {
                                    task = new TaskRunner(listener);
                                    task.execute(new TagTask[]{new NfcReader.ReadTagTask(tag)});
                                } else {
                                    task = new TaskRunner(listener);
                                    task.execute(new TagTask[]{new NfcReader.ReadBlockTask(tag, readerSettings.sector, readerSettings.block, readerSettings.key)});
                                }
                            }
                            break;
                            case DATA_NdefMessage: {
                            }
                            break;
                        }
                    } else {
                        exception = new Exception("no tag specified");
                    }
                } else {
                    exception = new Exception("task is progress, please try later");
                }
                break;
            }
        }
        // Only synchronous refusals reach here; task failures arrive later through
        // listener.onError.
        if (null != exception) {
            notifyError(exception);
        }
    }

    /**
     * Converts bytes to uppercase hex, two characters per byte with no separators; null gives an
     * empty string, and {0x0A, (byte) 0xFF} becomes "0AFF".
     */
    public final String toHex(byte[] data) {
        String retVal = "";

        if (null == data) {
            retVal = "";
        } else {
            char[] result = new char[data.length * 2];
            int index;

            for (int i = 0; i < data.length; ++i) {
                //Массив беззнаковых байт. переобразуем сначала в int.
                index = ((int) data[i]) & 0x00FF;
                result[i * 2] = HEX_DIGITS[index >>> 4]; //старший ниббл выборка
                result[i * 2 + 1] = HEX_DIGITS[index & 0x0F]; //младший ниббл выборка
            }

            retVal = new String(result);
        }
        return retVal;
    }
}
