/*
 * Runs FTP operations through Apache Commons Net on Android background tasks and reports each
 * outcome as an Intent. Each operation is a command object built on BaseCommand. execute wraps the
 * command in an FtpAsyncTask: doInBackground calls run on a worker thread, and onPostExecute calls
 * finish, which sets the result on the command's Intent and hands it to the listener and to
 * sendBroadcast. A static busy flag, set in onPreExecute and cleared on completion or
 * cancellation, makes execute reject a command while another is running. queueConnect chains a
 * connect and a login through commandQueue, which onPostExecute drains. All commands share the
 * outer FTPClient, charset and stored connection fields.
 */
package ru.altato.mobileDriver.utility;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamAdapter;

import ru.altato.mobileDriver.Logger;
import ru.altato.mobileDriver.tests.ListScrollListener;

public final class ftpClientNew
{
  /**
   * Shared by every command, so connection and login state carry over from one command to the
   * next, and the working directory read by path-based commands is whatever the server session
   * currently has.
   */
  public FTPClient client = new FTPClient();
  /**
   * user, host and password are stored by queueConnect, connect and login, so SendFileCommand can
   * reconnect with them when the link has dropped.
   */
  public String user;
  public String host;
  public String password;
  public int port = FTP.DEFAULT_PORT;
  /**
   * Seconds. ConnectCommand multiplies this by 1000 for the connect timeout and passes it
   * unchanged as the control keep-alive interval; the constructor sets it to 60.
   */
  public int timeout;
  /**
   * Assigned only in ConnectCommand.run; resolvePath and the Microsoft name re-decoding in
   * ListItemsCommand decode strings with it.
   */
  public Charset charset;
  
  /**
   * Receives the same Intent object that is then broadcast, both for progress updates and for
   * final results.
   */
  public interface FtpResultListener
  {
    public void onFtpResult(Intent intent);
  }
  
  public Logger logger = null;

  /**
   * Static, so it is shared by every ftpClientNew instance: while any task runs, execute on any
   * instance rejects new commands.
   */
  public static boolean busy;
  /**
   * Sent under the "action" extra. During transfers progress overwrites it with ACT_PROGRESS, and
   * the finish methods of GetFileCommand and SendFileCommand put their own code back.
   */
  public enum ACTION
  {    
    ACT_UNKNOWN,
    ACT_CONNECT,
    ACT_DISCONNECT,
    ACT_LOGIN,
    ACT_LOGOUT,
    ACT_LIST_ITEMS,
    ACT_CREATE_DIR,
    ACT_DELETE_ITEM,
    ACT_SEND_FILE,
    ACT_GET_FILE,
    ACT_PROGRESS,
  }
  
  public enum RESPONSE
  {
    FPT_OK,
    FTP_ERROR
  }
  public FtpResultListener listener;
  public Context context;

  /**
   * The listener is called synchronously first. The broadcast is then limited to the app's own
   * package by setPackage, so only receivers inside this app get it.
   */
  public static void dispatchResult(ftpClientNew ftpClient, Intent resultIntent )
  {
    if (ftpClient.listener != null)
      ftpClient.listener.onFtpResult(resultIntent);
    resultIntent.setPackage(ftpClient.context.getPackageName());
    ftpClient.context.sendBroadcast(resultIntent);
  }
  
  /**
   * Contract used by FtpAsyncTask: setTask is called from the task constructor before run; run
   * executes on the worker thread; finish or cancel are called on the main thread once the task
   * ends.
   */
  public interface FtpCommand 
  {
    void run();
    
    void setTask( FtpAsyncTask task);
    
    void cancel();
    
    void finish();
    
    void fail(String message);
    
    void progress (long processed, long total);
  }
  
  public static class FtpAsyncTask extends AsyncTask
  { 
    public FtpCommand command = null;
    
    /**
     * Marker type only; onPostExecute casts owner to ListScrollListener to reach the client whose
     * queue should advance.
     */
    public interface TaskOwner {}    
    
    public FtpAsyncTask( FtpCommand command) 
    {
      // The command is given the task before it can run, so its copy-stream listeners can call
      // task.reportProgress during a transfer.
      command.setTask(this);
      this.command = command;
    }
    
    public TaskOwner owner = null;

    @Override
    public Object doInBackground(Object... params) 
    {  
      command.run();
      // Returning the command lets onPostExecute call finish on the same object without keeping a
      // separate reference.
      return command;
    }
    
    @SuppressWarnings("boxing")
    public void reportProgress(long processed, long total)
    {
      // Called from the copy-stream listener on the worker thread; publishProgress moves the pair
      // to the main thread. For example, (8192, 65536) reaches onProgressUpdate as a two-element
      // Long array.
      publishProgress(new Long[]{processed, total});
    }

    public Timer timer;
        
    @Override
    @SuppressWarnings("boxing")
    public void onProgressUpdate(Object[] itemProgress)
    {
      // The varargs array built by publishProgress is the Long[] created in reportProgress, so
      // this cast holds for values that came through reportProgress.
      Long[] progress = ((Long[])itemProgress);
      super.onProgressUpdate(progress);
      cancelTimer();
      timer = new Timer();
      // Only arrays holding both the processed and total counts are forwarded to the command.
      if (progress != null && progress.length >= 2)
      {
        command.progress(progress[0], progress[1]);
      }
    }

    @Override
    public void onPostExecute(Object result)
    {
      // busy is cleared before finish and before the queue is polled; otherwise the execute call
      // below would reject the next command with "task in progress".
      super.onPostExecute(result);
      cancelTimer();
      busy = false;
      ((FtpCommand) result).finish();
      //start next task        
      if (owner != null  && ((ftpClientNew)((ListScrollListener)owner).target).commandQueue != null)
      {
        // poll removes the head and returns null once the queue is empty, which ends the chain.
        // The next command starts whether or not the previous one set failed.
        FtpCommand command = ((ftpClientNew)((ListScrollListener)owner).target).commandQueue.poll();
        if (command!= null)
          ((ftpClientNew)((ListScrollListener)owner).target).execute(command);
      }
    }
    
    public void cancelTimer ()
    {
      if (timer != null)
      {
        timer.cancel();
        timer.purge();
      }
    }
    
    @Override
    public void onPreExecute()
    {
      // Runs on the calling thread before doInBackground, so busy is already true when execute
      // returns.
      super.onPreExecute();
      timer = new Timer();
      busy = true;
    }
    
    @Override
    public void onCancelled()
    {      
      // A cancelled task never reaches onPostExecute, so finish is not called and the command
      // queue does not advance; command.cancel sends the "cancelled" error instead.
      super.onCancelled();
      cancelTimer();
      busy = false;
      command.cancel();
    }
  }
  
  
  
  /**
   * Inner class, so each command works on the enclosing client, logger and listener. One Intent
   * per command is reused for every progress update and for the final result.
   */
  public abstract class BaseCommand implements FtpCommand
  {
    public Intent intent;
    public boolean failed = false;
    public FtpAsyncTask task;
    
    @SuppressWarnings("boxing")
    public BaseCommand(ACTION actCode)
    {      
      // Receivers match on the "ftpClient.RESPONSE" action with the default category; the action
      // code lets them tell the commands apart.
      intent = new Intent();      
      intent.putExtra("action", actCode);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.setAction("ftpClient.RESPONSE");
    }    
    
    public final void setTask (FtpAsyncTask task)
    {
      this.task = task;
    }
       
    public final void progress (long processed, long total) 
    {
      // Overwrites the action code and adds a "processed | total" string, for example "8192 |
      // 65536", then dispatches at once; this runs on the main thread through onProgressUpdate.
      intent.putExtra("action", ACTION.ACT_PROGRESS);
      intent.putExtra("result", RESPONSE.FPT_OK);
      intent.putExtra("progress", processed + " | " + total);
      dispatchResult(ftpClientNew.this, intent);    
    }
    
    public final void fail (String message)
    {
      // Records the failure without dispatching. The error reaches receivers only when finish
      // runs, which onPostExecute does, or execute does directly when busy.
      failed = true;
      intent.putExtra("error", message);
      intent.putExtra("result", RESPONSE.FTP_ERROR);
      logger.logInfo(message);    
    }
    
    @SuppressWarnings("boxing")
    public final void cancel ()
    {
      // Dispatches immediately with a "cancelled" error; failed is not set.
      intent.putExtra("error", "cancelled");
      intent.putExtra("result", RESPONSE.FTP_ERROR);
      dispatchResult(ftpClientNew.this, intent);
    }
    
    public void finish()
    {
      // Result is derived solely from failed; subclasses add their own extras first and then call
      // this.
      intent.putExtra("result", failed ? RESPONSE.FTP_ERROR : RESPONSE.FPT_OK);
      dispatchResult(ftpClientNew.this, intent);
    }
  }
  
  
  public final class ConnectCommand extends BaseCommand
  {
    public String host;
    public int port;
    public String charsetName;

    @Override
    public void finish()
    {
      if (!failed)
        intent.putExtra("result", client.isConnected() ? RESPONSE.FPT_OK : RESPONSE.FTP_ERROR);
      super.finish();
    }

    public ConnectCommand(String host, int port, String charsetName)
    {
      super(ACTION.ACT_CONNECT);
      this.host = host;
      this.port = port;
      this.charsetName = charsetName;
    }

    @Override
    @SuppressWarnings("cast")
    public void run()
    {
      try
      {
        // UTF-8 is the fallback. Charset.forName throws IllegalArgumentException subclasses for
        // illegal or unsupported names, so for example "windows-1251" is used as given while an
        // unknown name is logged and UTF-8 kept.
        charset = StandardCharsets.UTF_8;
        try
        {
          charset = Charset.forName(charsetName);
        }
        catch (IllegalArgumentException e)
        {
          logger.logInfo(e.getMessage() + " using " + charset.name());
        }
        client.setAutodetectUTF8(true);
        // Set before connect so the server's greeting and later replies are decoded with the
        // chosen charset.
        client.setControlEncoding(charset.name());
        if (timeout > 0)
        {
          // Converts seconds to milliseconds: the default 60 becomes 60000. A zero or negative
          // timeout leaves the library default.
          client.setConnectTimeout(timeout * 1000);
        }
        client.connect(host, port);
        if (!client.isConnected())
        {
          // The reply string becomes the error message through fail in the catch below.
          throw new IOException(client.getReplyString());
        }
        // Lets data connections come from an address other than the control connection's host.
        client.setRemoteVerificationEnabled(false);
        // While a transfer runs, the library sends NOOP on the control connection at this interval
        // in seconds, so the server does not drop the idle control link.
        client.setControlKeepAliveTimeout(ftpClientNew.this.timeout);
        client.setKeepAlive(true);
        // Passive mode makes the client open the data connections; the transfer commands set it
        // again before each transfer.
        client.enterLocalPassiveMode();
      }
      catch (IOException e)
      {
        fail(e.getMessage());
      }
    }
    
  }
  
  // Closes the control connection and resets the client state.
  public final class DisconnectCommand extends BaseCommand
  {
    @Override
    public void run()
    {
      try
      {
        // A failed disconnect is swallowed, so this command always finishes without setting
        // failed.
        ftpClientNew.this.client.disconnect();
      }
      catch (IOException e)
      {
        // ignored
      }
    }

    public DisconnectCommand()
    {
      super(ACTION.ACT_DISCONNECT);
    }
  }
  
  public final class LoginCommand extends BaseCommand
  {
    public String user;
    public String password;
    
    public LoginCommand (String user, String password)
    {
      super(ACTION.ACT_LOGIN);
      this.user = user;
      this.password =password;
    }

    @Override
    public void run()
    {
      try
      {
        // login returns false when the server refuses the credentials; the server's reply text
        // becomes the error.
        if (!ftpClientNew.this.client.login(user, password))
        {
          fail(client.getReplyString());
        }
      }
      catch ( Exception e)
      {
        fail(e.getMessage());
      }

      
    }    
  }
  
  public final class LogoutCommand extends BaseCommand
  {
    public LogoutCommand()
    {
      super(ACTION.ACT_LOGOUT);
    }

    @Override
    public void run()
    {
      try
      {
        // Sends a raw QUIT; only a 2xx reply counts as success, anything else reports the reply
        // text.
        int response = client.sendCommand("QUIT", null);
        if (!(FTPReply.isPositiveCompletion(response)))
        {
          fail(client.getReplyString());
        }
      }
      catch (IOException e)
      {
        fail(e.getMessage());
      }
    }
  }
  
  /**
   * Inner exception classes whose Russian messages reach receivers through the "error" extra via
   * fail.
   */
  public class FileAlreadyExistsException extends Exception
  {
    public FileAlreadyExistsException ()
    {
      super("локальный файл с таким именем уже существует");
    }
  }
  
  public class CouldNotCreateFileException extends Exception
  {
    public CouldNotCreateFileException ()
    {
      super("не удалось создать локальный файл");
    }
  }  
    
  public final class GetFileCommand extends BaseCommand
  {
    public String remotePath;
    public String localPath;
    public File localFile = null;
    public boolean overwrite;

    @Override
    public void finish()
    {
      // Drops the "progress" extra left by progress updates and restores the action code that
      // progress replaced with ACT_PROGRESS.
      intent.removeExtra("progress");
      intent.putExtra("action", ACTION.ACT_GET_FILE);
      if (!failed)
        intent.putExtra("answer", localFile.getAbsolutePath());
      super.finish();
    }

    public GetFileCommand(String remotePath, String localPath, boolean overwrite)
    {
      super(ACTION.ACT_GET_FILE);
      this.remotePath = remotePath;
      this.localPath = localPath;
      this.overwrite = overwrite;
    }

    @Override
    public void run()
    {      
      OutputStream ostr = null;
      try
      {
        boolean createdLocal = false;
        try
        {
          String dirPath = ftpClientNew.this.client.printWorkingDirectory();
          // The remote name is resolved against the server's current working directory unless it
          // is absolute.
          String fullPath = resolvePath(ftpClientNew.this, dirPath, remotePath);
          // The listing serves both as an existence check and as the source of the file size used
          // for progress totals.
          FTPFile[] files = ftpClientNew.this.client.listFiles(fullPath);
          if (files == null || files.length == 0)
          {
            throw new FileNotFoundException("не найден файл на сервере");
          }
          File localFile;
          localFile = new File(localPath);
          // A directory as localPath means the file is saved inside it under the remote name, e.g.
          // "/sdcard/Download" with "a.txt" gives "/sdcard/Download/a.txt".
          if (!localFile.isDirectory())
          {
            this.localFile = localFile;
          }
          else
          {
            this.localFile = new File(localFile, remotePath);
          }
          if (this.localFile.exists())
          {
            // With overwrite set an existing file is kept here and later truncated by
            // FileOutputStream.
            if (!overwrite)
            {
              throw new FileAlreadyExistsException ();
            }
          }
          else
          {
            if (this.localFile.createNewFile())
            {
              // Marks that this run created the file, so only such a file is deleted on failure
              // and a file that existed before is never removed.
              createdLocal = true;
            }
            else
            {
              throw new CouldNotCreateFileException();
            }
          }
          // The size from the listing is the total passed with each progress report; the
          // listener's streamSize argument is not used.
          final long size = files[0].getSize();
          
          ftpClientNew.this.client.setCopyStreamListener(new CopyStreamAdapter()
          {
            @Override
            @SuppressWarnings("boxing")            
            public void bytesTransferred(long bytesTransferred, int bytes, long streamSize)
            {
              // Runs on the worker thread for each buffer copied; reportProgress forwards the
              // count to the main thread.
              task. reportProgress(bytesTransferred, size);
            }
          });
          // 16 KiB buffer; this also sets how much is copied between progress callbacks.
          ftpClientNew.this.client.setBufferSize(16384);
          
          // Binary mode keeps the bytes unchanged; ASCII mode would convert line endings.
          ftpClientNew.this.client.setFileType(FTP.BINARY_FILE_TYPE);
          ftpClientNew.this.client.enterLocalPassiveMode();
          ostr = new FileOutputStream(this.localFile);
          // retrieveFile returns false on a negative server reply, whose text becomes the failure
          // message.
          if (!ftpClientNew.this.client.retrieveFile(fullPath, ostr))
          {
            throw new Exception(client.getReplyString());
          }
          
        }
        catch (Exception e)
        {
          String msg = e.getMessage();
          // Some exceptions carry no message; a fixed text keeps the "error" extra non-null.
          if (msg == null)
            msg = "error get file";
          // This localFile is the field, since the local variable of the same name is out of scope
          // in this catch.
          if (createdLocal && localFile != null && localFile.exists())
            localFile.delete();
          fail(msg);          
        }
      }
      finally
      {
        // The stream is closed in every case; a close error is only printed and does not set
        // failed.
        if (ostr != null)
        {
          try
          {
            ostr.close();
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
        }
      }
      
    }    
  }

  
  public final class SendFileCommand extends BaseCommand
  {
    public String localPath;
    public String remoteName;
    public boolean overwrite;
    public String remotePath;

    @Override
    public void finish()
    {
      intent.removeExtra("progress");
      intent.putExtra("action", ACTION.ACT_SEND_FILE);
      // On success the answer is the full remote path the file was stored under.
      if (!failed)
        intent.putExtra("answer", remotePath);
      super.finish();
    }

    public SendFileCommand(String localPath, String remoteName, boolean overwrite)
    {
      super(ACTION.ACT_SEND_FILE);
      this.localPath = localPath;
      this.remoteName = remoteName;
      this.overwrite = overwrite;
    }

    @Override
    public void run()
    {      
      InputStream istr = null;
      String remoteFile = remoteName;
      try
      {
        if (!client.isConnected())
        {
          // Reconnects with the credentials saved by queueConnect, connect or login when the
          // control connection has dropped.
          reconnect(ftpClientNew.this, host, port, user, password);
        }
        remotePath = client.printWorkingDirectory();
        if (!remotePath.endsWith("/"))
          remotePath+="/";
        // An empty remoteName takes the local file name: with working directory "/in", localPath
        // "/sdcard/a.txt" gives "/in/a.txt", and a relative "a.txt" gives "/in/a.txt" too.
        if (remoteFile.isEmpty())
          remoteFile = remotePath + (localPath.startsWith("/") ? (new File(localPath)).getName() : localPath);
        // An absolute remote name replaces the directory; a relative one such as "b.txt" is
        // appended, giving "/in/b.txt".
        if (remoteFile.startsWith("/"))
        {
          remotePath = remoteFile;
        }
        else
        {
          remotePath+=remoteFile;
        }
        File file = new File(localPath);
        if (!file.exists())
        {
          throw new Exception("файл " + localPath + " не найден");
        }
        // The existence check lists remoteFile, which the server resolves against its working
        // directory when it is relative.
        FTPFile[] filesInfo = ftpClientNew.this.client.listFiles(remoteFile);
        if (filesInfo != null && filesInfo.length > 0)
        {
          if (!overwrite)
            throw new Exception("такой файл уже существует на сервере");
        }
        
        long size = file.length();
        ftpClientNew.this.client.setCopyStreamListener(new CopyStreamAdapter()
        {
          @Override
          @SuppressWarnings("boxing")
          public void bytesTransferred(long bytesTransferred, int bytes, long streamSize)
          {
            // The local file length is the total for progress reports.
            task.reportProgress(bytesTransferred, size);          
          }
        });
        ftpClientNew.this.client.setBufferSize(16384);
        
        ftpClientNew.this.client.setFileType(FTP.BINARY_FILE_TYPE);
        ftpClientNew.this.client.enterLocalPassiveMode();
        logger.logInfo("local file size=" + size);
        istr = new FileInputStream(localPath);
        // storeFile returns false on a negative server reply; the reply text becomes the failure
        // message.
        if (!ftpClientNew.this.client.storeFile(remotePath, istr))
        {
          throw new Exception(client.getReplyString());
        }
      }
      catch (Exception e)
      {
        String msg = e.getMessage();
        if (msg == null)
          msg = "error send file";
        fail(msg);
      }  
      finally
      {
        if (istr != null)
        {
          try
          {
            istr.close();
          }
          catch (IOException e)
          {
            // A close error is logged only; the command's result is unaffected.
            logger.logErrorWithCause("istr close error", e);
          }
        }
      }
    }
    
  }

  
  /**
   * Connects and logs in on the calling thread; a refused login throws IOException with the server
   * reply, which SendFileCommand turns into a failure.
   */
  public static void reconnect(ftpClientNew ftpClient, String host, int port,
      String user, String password) throws IOException
  {
    ftpClient.client.connect(host, port);
    if (!ftpClient.client.login(user, password))
    {
      throw new IOException(ftpClient.client.getReplyString());
    }
  }
  
  public final class DeleteItemCommand extends BaseCommand
  {
    public String name;
    public String path;
    public boolean deleted = false;

    @Override
    public void finish()
    {
      // Only a successful delete sets an OK result and returns the resolved path as the answer.
      if (deleted)
      {
        intent.putExtra("result", RESPONSE.FPT_OK);
        intent.putExtra("answer", path);
      }
      super.finish();
    }

    public DeleteItemCommand(String name)
    {
      super(ACTION.ACT_DELETE_ITEM);
      this.name = name;
    }
    
    @Override
    public void run()
    {
      try
      {
        path = ftpClientNew.this.client.printWorkingDirectory();
        path = resolvePath(ftpClientNew.this, path, this.name);
        // DELE is tried first; because of the short-circuit ||, RMD is sent only when DELE fails,
        // so one command removes either a file or a directory.
        deleted = FTPReply.isPositiveCompletion(ftpClientNew.this.client.sendCommand("DELE", path))
            || FTPReply.isPositiveCompletion(ftpClientNew.this.client.sendCommand("RMD", path));
        if (!deleted)
          fail(client.getReplyString());
      }
      catch (IOException e)
      {
        fail(e.getMessage());
      }
    }
  }
  
  public final class CreateDirCommand extends BaseCommand
  {
    public String name;
    public boolean created = false;
    public String path; 

    @Override
    public void finish()
    {
      // On success the answer is the resolved path of the new directory.
      if (created)
      {
        intent.putExtra("result", RESPONSE.FPT_OK);
        intent.putExtra("answer", path);
      }
      super.finish();
    }

    public CreateDirCommand(String name)
    {
      super(ACTION.ACT_CREATE_DIR);
      this.name = name;
    }

    @Override
     public void run()
    {
      try
      {
        // An empty or null name is rejected before any server call.
        if (name==null || name.isEmpty())
          throw new Exception("укажите имя каталога");
        path = ftpClientNew.this.client.printWorkingDirectory();
        path = resolvePath(ftpClientNew.this, path, name);
        // Only a 2xx reply to MKD counts as created; otherwise the reply text becomes the error.
        if (!FTPReply.isPositiveCompletion(ftpClientNew.this.client.sendCommand("MKD", path)))
        {
          throw new IOException(ftpClientNew.this.client.getReplyString());
        }
        created = true;
      }
      catch (Exception e)
      {
        fail(e.getMessage());
      }
    }
  }
  
  public final class ListItemsCommand extends BaseCommand
  {
    public String path = null;
    public String[] items = null;
    
    public ListItemsCommand(String path)
    {
      super(ACTION.ACT_LIST_ITEMS);
      this.path = path;
    }

    @Override
    public void finish()
    {     
      if (!failed)
      {
        intent.putExtra("result", RESPONSE.FPT_OK);
        // The String[] goes in as a Serializable under "answer"; an empty listing succeeds with no
        // "answer" extra.
        if (items != null && items.length > 0)
        {
          Bundle extras = new Bundle();
          extras.putSerializable("answer", items);
          intent.putExtras(extras );
          logger.logInfo(String.format(Locale.getDefault(), "ftp got %d items", items.length));
        }
      }
      super.finish();
    }

    @Override
    public void run()
    {
      try
      {
        String serverDirectory = ftpClientNew.this.client.printWorkingDirectory();
        // A null path lists the working directory itself, because resolvePath returns the
        // directory when the name is empty.
        String name = path == null ? "" : path;
        // Falls back to the root when the server does not report its working directory.
        if (serverDirectory == null)
          serverDirectory = "/";
        String remotePath = resolvePath(ftpClientNew.this, serverDirectory, name);
        FTPFile[] files = ftpClientNew.this.client.listFiles(remotePath);
        if (files==null)
        {
          // A null listing is reported as a single "." entry rather than an empty array.
          items = new String[]{"."};
        }
        else
        {          
          items = new String[files.length];
          boolean isMicrosoft = false;
          try
          {
            String stat = null;
            // The first word of the STAT reply is checked; if it contains "microsoft", in any
            // case, file names are re-decoded below.
            if (FTPReply.isPositiveCompletion(client.sendCommand("STAT", null)))
              stat = client.getReplyString();
            if (stat != null)
            {
              String[] strResp = stat.split(" ");
              isMicrosoft = strResp.length>0 && strResp[0].toLowerCase().contains("microsoft");
            }
          }
          catch (IOException e)
          {
            // A STAT failure is only printed; the listing goes on with names left as returned.
            e.printStackTrace();
          }          
          for (int i = 0; i < files.length; i++)
          {
            String fname = files[i].getName();
            if (isMicrosoft)
            {
              // re-decode names returned by Microsoft servers with the server charset
              ByteArrayInputStream byteStream = new ByteArrayInputStream(fname.getBytes());
              InputStreamReader txtInput = new InputStreamReader(byteStream);
              // The reader is built without a charset, so this is the platform default encoding's
              // name; the name's bytes in that encoding are then decoded with the server charset.
              String enc = txtInput.getEncoding();
              logger.logInfo("Microsoft FTP return file "+fname+" with encoding: " + enc);
              fname = new String(fname.getBytes(enc), charset);
            }
            
            items[i] = fname;
          }
        }
        // Logged for both branches, so the "." placeholder counts as one item.
        logger.logInfo(String.format(Locale.getDefault(), "files %d count", items.length));
      }
      catch (IOException e)
      {
        fail(e.getMessage());
        // Failure leaves items as assigned so far, but finish sends no answer because failed is
        // set.
        logger.logErrorWithCause(e.getMessage(), e);
      }
    }
    
  }

  /**
   * Created only by queueConnect, with a capacity equal to the commands it holds, so offer always
   * succeeds; null until then.
   */
  public ArrayBlockingQueue<FtpCommand> commandQueue;

  /**
   * Given to every task as its owner; onPostExecute reaches this client through the listener's
   * target to run the next queued command.
   */
  public ListScrollListener ownerRef = new ListScrollListener(this);
  
  /**
   * Joins a directory and a name: ("/pub", "a.txt") gives "/pub/a.txt", ("/pub/", "/x/b") gives
   * "/x/b" because an absolute name wins, and an empty name gives "/pub/".
   */
  public static String resolvePath(ftpClientNew ftpClient, String path,
      String name)
  {
    
    String storePath;
    if (!path.endsWith("/"))
    {
      path += "/";
    } 
    if (name==null || name.isEmpty())
    {
      storePath = path;
    }
    else
    {        
      if (!name.startsWith("/"))
      {
        storePath = path + name ;
      }
      else
        storePath = name;
    }
    // re-decode the path with the server charset
    return new String(storePath.getBytes(), ftpClient.charset);
  }
  
  
  public ftpClientNew(Context context, FtpResultListener listener)
  {    
    this.context = context;
    // Timeout defaults to 60 seconds; it is read when ConnectCommand runs.
    this.timeout = 60;
    this.listener = listener;
    logger = Logger.getInstance(context);
    logger.logInfo("ftp client ctor");
  }
  
  public final boolean execute(FtpCommand command)
  {
    // A rejected command fails and finishes at once on the caller's thread, so its error Intent is
    // dispatched before this method returns.
    if (busy)
    {
      command.fail("task in progress, please wait");
      command.finish();
    }
    else
    {
      // The task's owner must be set before execute, since onPostExecute uses it to start the next
      // queued command.
      FtpAsyncTask asyncTask = new FtpAsyncTask(command);
      asyncTask.owner = ownerRef;
      asyncTask.execute();           
    }
    // Returns the static busy flag as read after the call above.
    return busy;
  }
  
  public final boolean queueConnect(String host, String user, String password, int port, String charset)
  {
    logger.logInfo("ftp try connect and auth");
    this.host = host;
    this.port = port;
    this.user = user;
    this.password  = password;
    // Connect runs first; login is taken from the queue by onPostExecute once the connect task
    // ends. Any earlier queue is replaced.
    FtpCommand commandQueueArray[] = new FtpCommand[]{new ConnectCommand(host, port, charset), new LoginCommand(user, password)};
    commandQueue = new ArrayBlockingQueue<FtpCommand>(commandQueueArray.length);
    for (FtpCommand newCommand : commandQueueArray)
    {
      commandQueue.offer(newCommand);
    }
    FtpCommand command = null;
    if (commandQueue != null)
      command  = commandQueue.poll();
    return command != null ? execute(command) : false;
  }

  public final boolean connect(String host, int port, String charset)
  {
    logger.logInfo("ftp try connect");
    this.host = host;
    this.port = port;
    // Runs a single connect without using the queue.
    return execute(new ConnectCommand(host, port, charset));
  }
  
  public final void login(String user, String password)
  {
    logger.logInfo("ftp try login");
    this.user = user;
    this.password  = password;
    // Credentials are stored first so SendFileCommand can reconnect with them later.
    execute(new LoginCommand(user, password));
  }

  public final void getFile(String remoteName, String localPath, boolean overwrite)
  {
    logger.logInfo(String.format(Locale.getDefault(), "try get file %s over ftp", remoteName));
    logger.logInfo("override=" + String.valueOf(overwrite));
    // remoteName is resolved against the server working directory; localPath may be a file or a
    // directory.
    execute(new GetFileCommand(remoteName, localPath, overwrite));
  }

  public final void sendFile(String localPath, String remoteName, boolean overwrite)
  {
    logger.logInfo("fpt try send file "+ localPath + " to " + remoteName);
    // An empty remoteName stores the file under its local name in the server working directory.
    execute(new SendFileCommand(localPath, remoteName, overwrite));
  }


}
