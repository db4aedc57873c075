package com.mimera.scale.cn.ui.pairing;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.mimera.scale.cn.util.TOILog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

// TOI의 TCP Server에 접속한다.

public class TCPClient
{
	/**
	 * One shared client serves all callers, so starting again replaces host, port and listener for
	 * everyone.
	 */
	private static TCPClient mTCPClient = null;

	private volatile boolean isRunningClient  = false;		// 상태를 체크한다.
	private Thread 				mClientThread 	   = null;				//Thread
	private Socket      		mSocket 			   = null;
	private InputStream 		mInputStream		   = null;
	private OutputStream		mOutputStream		   = null;

	private String 		mServerIP 			= ""; //서버 IP 클라이언트의 IP가 아닌 서버의 IP 이다.
	private int		mPort				   = 1000;
	/**
	 * The connect call waits up to 25000 ms, which is 25 seconds, before failing.
	 */
	private int    mTimeout = 25000; //접속 Timeout (ms)

	public interface TCPClientInterface
	{
		int CLIENT_START_SUCCESS = 0; //TOI(서버소켓)와 접속에 성공하였습니다.
		int CLIENT_CONNECT_CLOSE = 1; //TOI와 접속이 끊어졌습니다.
		int CLIENT_DATA_RECEIVE  = 2; //TOI에서 데이터를 수신하였습니다.
		int CLIENT_CONNECT_FAIL = 3; // TOI(서버소켓)와 접속에 실패하였습니다.

		void onTCPConnector(int state, String msg);
	}

	private TCPClientInterface mTCPClientInterface = null;

	/**
	 * Only non-loopback IPv4 addresses are listed, and a socket error returns whatever was
	 * collected so far.
	 */
	public static ArrayList<String> getLocalIpAddress() //현재 단말기의 IP(여러개)
	{
		ArrayList<String> ipList = new ArrayList<>();

		try 
		{
			Enumeration<NetworkInterface> enumNetworkIntf = NetworkInterface.getNetworkInterfaces();
			while (enumNetworkIntf.hasMoreElements()) 
			{
				NetworkInterface networkIntf = enumNetworkIntf.nextElement();
				Enumeration<InetAddress> enumInetAddress = networkIntf.getInetAddresses();

				InetAddress inetAddress;
				while (enumInetAddress.hasMoreElements()) 
				{
					inetAddress = enumInetAddress.nextElement();
					//loopback이 아닌 IPv4만
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address)
					{
						ipList.add(inetAddress.getHostAddress());
					}
				}
			}
		} 
		catch (SocketException e)
		{
			e.printStackTrace();
		}
		return ipList;
	}

	public static TCPClient getInstance()
	{
		if (mTCPClient == null)
		{
			mTCPClient = new TCPClient();
		}

		return mTCPClient;
	}

	// 생성자 함수
	private TCPClient()
	{

	}

	public void startTCPClient(String host, int port, TCPClientInterface tcpClientInterface, WifiManager wifiManager, Context context) //서버 IP
	{
		mServerIP = host;
		mPort = port;
		mTCPClientInterface = tcpClientInterface;
		ArrayList<String> iplists = getLocalIpAddress();
		for(int i = 0 ; i < iplists.size() ; i++)
		{
			TOILog.d("iplists = " + iplists.get(i));
		}

		mClientThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					mSocket = new Socket();
					// Any connect failure or timeout lands in the catch below and is reported as a
					// close, not as CLIENT_CONNECT_FAIL.
					mSocket.connect(new InetSocketAddress(InetAddress.getByName(mServerIP), mPort), mTimeout);
					// Nagle is turned off so short commands are sent at once.
					mSocket.setTcpNoDelay(true);

					TOILog.d("mSocket 성공 = ");
					mInputStream = mSocket.getInputStream();
					mOutputStream = mSocket.getOutputStream();
					if(mTCPClientInterface != null)
					{
						// All listener callbacks run on this background thread, not the UI thread.
						mTCPClientInterface.onTCPConnector(TCPClientInterface.CLIENT_START_SUCCESS, "CLIENT_START_SUCCESS"); //TOI(서버소켓)와 접속에 성공하였습니다.
					}
					byte[] mBytes = new byte[1024]; // byte[]

					while(isRunningClient)  // 클라이언트가 연결된 동안 계속적으로 특정 메세지를 받아옴.
					{
						// One read returns at most 1024 bytes, so a longer message or one split by
						// TCP arrives as several DATA_RECEIVE calls.
						int length = mInputStream.read(mBytes); // 입력을 대기(Block)하고 있다.
						if(length > 0)
						{
							// Bytes are decoded with the platform default charset.
							String message = new String(mBytes, 0, length);

							if(mTCPClientInterface != null)
							{
								mTCPClientInterface.onTCPConnector(TCPClientInterface.CLIENT_DATA_RECEIVE, message); //TOI에서 데이터를 수신하였습니다.
							}
						}
						else //정상적으로 연결이 종료된 경우. 연결이 끊어진 것이다.
						{
							// read returns -1 at end of stream, and closing clears isRunningClient
							// so the loop ends.
							closeTCPClient();
						}
					}
				}
				catch (Exception e)
				{
					TOILog.d("TCP 에러 = " + e.toString());
					closeTCPClient();
				}
			}
		});
		// The flag is set before the thread starts so the read loop sees it as running.
		isRunningClient = true;
		mClientThread.start();
	}


	public void closeTCPClient()
	{
		// The guard makes closing run once per connection, so CLIENT_CONNECT_CLOSE is sent only
		// once.
		if(!isRunningClient)
			return;

		isRunningClient = false;
		try
		{
			// Closing the socket also unblocks a read waiting in the client thread; before the
			// client thread has made it, there is none yet.
			if(mSocket != null)
			{
				mSocket.close();
			}
			if(mInputStream != null)
			{
				mInputStream.close();
			}

			if(mOutputStream != null)
			{
				mOutputStream.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(mTCPClientInterface != null) {
				mTCPClientInterface.onTCPConnector(TCPClientInterface.CLIENT_CONNECT_CLOSE, "CLIENT_CONNECT_CLOSE"); //TOI와 접속이 끊어졌습니다.
			}
		}
	}

	//TOI의 TCP 서버로 메세지를 보낸다.
	public boolean send(final String message)
	{
		// true means the write was handed to a new thread, not that it succeeded, and write errors
		// are only printed.
		if(mOutputStream != null)
		{
			new Thread(new Runnable()
			{
				@Override
				public void run() 
				{
					try
					{
						// The message is encoded with the platform default charset.
						mOutputStream.write(message.getBytes());
						mOutputStream.flush();
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}).start();
			return true;
		}
		return false;
	}
}
