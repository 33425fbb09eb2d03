/*
 * Java front end of a native hardware library, kept as one lazily built singleton whose native
 * handle most instance methods pass to NativeXHL. libXHW() loads the shared library, creates the
 * native instance and registers the object itself for enumerate and hot-plug events, and
 * destroyInstance() undoes those steps before a new instance can be built. Private handlers turn
 * native integers into the enums declared here and fan events out to two lists of Java callbacks,
 * mostly on fresh threads. A local list of XHL_Device wrappers follows arrivals, departures and
 * list changes so devices can be looked up by UID. Static helpers read a source string from an app
 * asset and ask the native side for sunrise and sunset times.
 */
package com.gartaro.xhl;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.util.Pair;

import com.gartaro.xhl.declaration.NativeXHL;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class XHL
{
	public static String ANDROID_DEBUG = "Android-XHL : ";

	private static final String LOG_TAG = "XHL";
	/**
	 * Asset file and JSON key read by getXHLSourceString; XHL_SOURCE_UNKNOWN is what it returns
	 * whenever the asset cannot be read or lacks the key.
	 */
	private static final String XHL_PROPERTY_SOURCE = "xhl_source";
	private static final String XHL_PROPERTIES_JSON_ASSET_FILE = "xhl_properties.json";
	private static final String XHL_SOURCE_UNKNOWN = "Unknown";

	/**
	 * The singleton built by libXHW() and cleared by destroyInstance(); null before the first
	 * build and after a teardown.
	 */
	private static XHL libXHW = null;

	/**
	 * Values mirror native software numbers; getSoftware() maps them back by value, not by
	 * ordinal.
	 */
	public enum XHL_SoftwareCode
	{
		XHL_SC_All_Das(0),
		XHL_SC_Test(1),
		XHL_SC_Esa2(2),
		XHL_SC_Arcolis(3),
		XHL_SC_MyDmx2(4),
		XHL_SC_EsaPro(5),
		XHL_SC_Remote(6),
		XHL_SC_DVC3(7),
		XHL_SC_Sunlite2(8),
		XHL_SC_LumiDesK(9),
		XHL_SC_PRODUCTION(10),
		XHL_SC_Esa(11),
		XHL_SC_DVC2(12),
		XHL_SC_DVC1(13),
		XHL_SC_Sunlite(14),
		XHL_SC_Sunlite2004(15),
		XHL_SC_DevKit(16),
		XHL_SC_EasyView(17),
		XHL_SC_EasyView2(18),
		XHL_SC_WebProduction(19),
		XHL_SC_DVC4(20),
		/**
		 * Because XHL_SC_DVC4 is declared first, a lookup of value 20 in getSoftware() yields
		 * XHL_SC_DVC4 and never this alias.
		 */
		XHL_SC_DasLight4(XHL_SC_DVC4.value),	// Alias for DVC4.
		XHL_SC_MyDmx3(21),
		XHL_SC_Sunlite3(22),
		XHL_SC_LightRider(23),
		XHL_SC_EsaPro2(24),
		XHL_SC_Arcolis2019(25),
		XHL_SC_LightRiderFlame(26),
		XHL_SC_Daslight5(27),
		XHL_SC_DmxRecorder(28);

		private final int value;

		XHL_SoftwareCode(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}
	}

	public enum XHL_StandAloneType
	{
		XHL_SAT_CSA(0),
		XHL_SAT_SSA(1);

		private final int value;

		XHL_StandAloneType(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}
	}

	/**
	 * Native error codes by value. Since XHL_Error_NotSet is -1 and two constants share 0, ordinal
	 * and value differ: XHL_Error_UnknownError has ordinal 3 but value 1.
	 */
	public enum XHL_ErrorCode
	{
		XHL_Error_NotSet(-1),
		/**
		 * Shares value 0 with XHL_Success; both errorCodeOf and getLastError scan in declaration
		 * order, so a native 0 always maps to XHL_Error_NoError.
		 */
		XHL_Error_NoError(0),
		XHL_Success(0),
		XHL_Error_UnknownError(1),
		XHL_Error_System_Network_LibraryNotInitialised(2),
		XHL_Error_XHL_InternalNetworkError(3),
		XHL_Error_XHL_InvalidSocket(4),
		XHL_Error_System_Network_ConnectionRefused(5),
		XHL_Error_System_Network_TimeOut(6),
		XHL_Error_System_BrokenPipe (7),
		XHL_Error_System_InvalidSlot (8),
		XHL_Error_System_BadFile (9),
		XHL_Error_System_PermissionDenied (10),
		XHL_Error_System_OutOfMemory (11),
		XHL_Error_XHL_DeviceNotOpen(12),
		XHL_Error_System_Network_ConnectionDisconnectByPeer(13),
		XHL_Error_XHL_DeviceDisconnected(14),
		XHL_Error_XHL_InvalidUsbTransfer(15),
		XHL_Error_XHL_DeviceAlreadyUsed(16),
		XHL_Error_XHL_TimeOut(17),
		XHL_Error_XHL_InternalUsbError(18),
		XHL_Error_XHL_FunctionalityNotSupported(19),
		XHL_Error_XHL_ShowSizeIsTooBig(20),
		XHL_Error_XHL_ShowContainsTooMuchScenes(21),
		XHL_Error_XHL_ShowContainsTooMuchTimeTriggers(22),
		XHL_Error_OutOfBounds(23),
		XHL_Error_RTFM(24),
		XHL_Error_XHL_DongleLimitation(25),
		XHL_Error_XHL_BadShowVersion(26),
		XHL_Error_XHL_UnableToLoadShow(27),
		XHL_Error_InvalidArgument(28),
		XHL_Error_TryAgain(29),
		XHL_Error_InterruptedSystemCall(30),
		XHL_Error_OperationNotPermitted(31),
		XHL_Error_System_Network_AddressAlreadyInUse (32),
		XHL_Error_FileNotFound(33),
		XHL_Error_XHL_CommunicationError(34),
		XHL_Error_XHL_DeviceAlreadyOpen(35),
		XHL_Error_XHL_FirmwareTooOld(36),
		XHL_Error_XHL_VersionTooOld(37),
		XHL_Error_System_Network_is_unreachable (38),
		XHL_Error_System_Network_Insufficient_buffer_space (39),
		XHL_Error_System_InvalidHandle(40),
		XHL_Error_System_Network_No_route_to_host(41),
		XHL_Error_System_BadCommand(42),
		XHL_Error_XHL_ShowCannotBeEmpty(43),
		XHL_Error_XHL_InternalUsbErrorPipe(44),
		XHL_Error_System_GenFailure(45),
		XHL_Error_System_IO(46),
		XHL_Error_System_InvalidAccessToMemoryLocation(47),
		XHL_Error_XHL_ShowFrequencyIsNotSupported(48),
		XHL_Error_XHL_ShowContainsTooMuchZones(49),
		XHL_Error_XHL_ShowContainsTooMuchPages(50),
		XHL_Error_XHL_CsaShowCannotContainEmptyScene(51),
		XHL_Error_System_Network_ConnectionAbortedLocally(52),
		XHL_Error_Nap_NapFlagSet(53),
		XHL_Error_XHL_InternalError(54),
		XHL_Error_System_Network_SocketAlreadyClosed(55),
		XHL_Error_XHL_MemoryIsEmpty(56),
		XHL_Error_System_Operation_now_in_progress(57),
		XHL_Error_XHL_ShowTooMuchChannels(58),
		XHL_Error_System_Network_HostIsDown(59),
		XHL_Error_System_Class_Already_Exists(60),
		XHL_Error_XHL_UsbTransferCanceled(61),
		XHL_Error_AlmostOneBusFailedToEnumerate(62),
		XHL_Error_XHL_OperationCannotBePerformedFromThisThread(63),
		XHL_Error_XHL_TestFailed(64),
		XHL_Error_XHL_WrongSerialNumber(65),
		XHL_Error_XHL_TokenExpired(66),
		DHDK_Error_InvalidArgument(67),
		DHDK_Error_InvalidHandle(68),
		DHDK_Error_NotInitialized(69),
		XHL_Error_HandleNoMoreValid(70),
		XHL_Error_XHL_MissingFont(71),
		XHL_Error_InvalidLocalPcClock(72),
		XHL_Error_InvalidXhlLic(73),
		XHL_Error_InvalidGFS(74),
		XHL_Error_EmptyTGFS(75),
		XHL_Error_OutOfTimeGfs(76),
		XHL_Error_XHL_RegaladeCommunicationError(77),
		XHL_Error_InterfaceNotRegistered(78),
		XHL_Error_System_CannotResolveHostName(79),
		XHL_Error_IAP_INVALID_COMMAND(80),
		XHL_Error_IAP_SRC_ADDR_ERROR(81),
		XHL_Error_IAP_DST_ADDR_ERROR(82),
		XHL_Error_IAP_SRC_ADDR_NOT_MAPPED(83),
		XHL_Error_IAP_DST_ADDR_NOT_MAPPED(84),
		XHL_Error_IAP_COUNT_ERROR(85),
		XHL_Error_IAP_INVALID_SECTOR(86),
		XHL_Error_IAP_SECTOR_NOT_BLANK(87),
		XHL_Error_IAP_SECTOR_NOT_PREPARED_FOR_WRITE_OPERATION(88),
		XHL_Error_IAP_COMPARE_ERROR(89),
		XHL_Error_IAP_BUSY(90),
		XHL_Error_IAP_PARAM_ERROR(91),
		XHL_Error_IAP_ADDR_ERROR(92),
		XHL_Error_IAP_ADDR_NOT_MAPPED(93),
		XHL_Error_IAP_CMD_LOCKED(94),
		XHL_Error_IAP_INVALID_CODE(95),
		XHL_Error_IAP_INVALID_BAUD_RATE(96),
		XHL_Error_IAP_INVALID_STOP_BIT(97),
		XHL_Error_IAP_CODE_READ_PROTECTION_ENABLED(98),
		XHL_Error_Regalade_UnregisteredCard(99),
		XHL_Error_InvalidLoginPassword(100),
		XHL_Error_Regalade_InterfaceAlreadyRegistered(101),
		XHL_Error_Regalade_InvalidSnKey(102),
		XHL_Error_Regalade_SnKeyAlreadyRegistered(103),
		XHL_Error_Regalade_PermissionDenied(104),
		XHL_Error_DeviceInternalError(105),
		XHL_Error_ISSP_Xres_Init_failed(106),
		XHL_Error_ISSP_Verify_SID_failed(107),
		XHL_Error_ISSP_Erase_Target_failed(108),
		XHL_Error_ISSP_Prog_Target_failed(109),
		XHL_Error_ISSP_Read_Status_failed(110),
		XHL_Error_ISSP_Verif_Setup_failed(111),
		XHL_Error_ISSP_Read_ByteLoop_failed(112),
		XHL_Error_ISSP_Secure_Target_failed(113),
		XHL_Error_ISSP_Read_Security_failed(114),
		XHL_Error_ISSP_Target_Checksum_failed(115),
		XHL_Error_ISSP_Compare_Checksum_failed(116),
		XHL_Error_ISSP_Incomplete_Transfer_Data(117),
		XHL_Error_ISSP_Capsens_Restart_failed(118),
		XHL_Error_ISSP_Index_Not_Recognize(119),
		XHL_Error_ISSP_Request_Not_Recognize(120),
		XHL_Error_System_Network_ProtocolOptionNotAvailable(121),
		XHL_Error_XHL_CsaShowTimeTooLong(122),

		XHL_Error_FATFS_DISK_ERR(123),
		XHL_Error_FATFS_INT_ERR(124),
		XHL_Error_FATFS_NOT_READY(125),
		XHL_Error_FATFS_NO_FILE(126),
		XHL_Error_FATFS_NO_PATH(127),
		XHL_Error_FATFS_INVALID_NAME(128),
		XHL_Error_FATFS_DENIED(129),
		XHL_Error_FATFS_EXIST(130),
		XHL_Error_FATFS_INVALID_OBJECT(131),
		XHL_Error_FATFS_WRITE_PROTECTED(132),
		XHL_Error_FATFS_INVALID_DRIVE(133),
		XHL_Error_FATFS_NOT_ENABLED(134),
		XHL_Error_FATFS_NO_FILESYSTEM(135),
		XHL_Error_FATFS_MKFS_ABORTED(136),
		XHL_Error_FATFS_TIMEOUT(137),
		XHL_Error_FATFS_LOCKED(138),
		XHL_Error_FATFS_NOT_ENOUGH_CORE(139),
		XHL_Error_FATFS_TOO_MANY_OPEN_FILES(140),
		XHL_Error_FATFS_INVALID_PARAMETER(141),
		XHL_Error_NoSdCard(142),
		XHL_Error_Dali_ANSWER_NOTHING_RECEIVED(143),
		XHL_Error_Dali_ANSWER_TOO_EARLY(144),
		XHL_Error_Dali_ANSWER_INVALID_DATA(145),
		XHL_Error_Dali_DISCOVERY_FAILED(146),
		XHL_Error_XHL_WrongPassword(147),
		XHL_Error_XHL_AccessPointNotFound(148),
		XHL_Error_NoSpaceLeftOnDevice(149),
		XHL_Error_Firm_Esp_FailedBaudRate(150),
		XHL_Error_Firm_Esp_FailedRestoreDefault(151),
		XHL_Error_RDM_NACKREASON_UNKNOWN(152),
		XHL_Error_EspXxxxDefective(153),
		XHL_Error_System_Network_InvalidAddress(154),

		// The following values are consecutive, starting from XHL_Error_RDM_NACKREASON_UNKNOWN_PID.
		XHL_Error_RDM_NACKREASON_UNKNOWN_PID(155),
		/**
		 * Each entry is the base 155 plus its offset, so this one is 156 and
		 * XHL_Error_OTP_WR_ENABLE_INVALID below is 166.
		 */
		XHL_Error_RDM_NACKREASON_FORMAT_ERROR(XHL_Error_RDM_NACKREASON_UNKNOWN_PID.value+1),
		XHL_Error_RDM_NACKREASON_HARDWARE_FAULT(XHL_Error_RDM_NACKREASON_UNKNOWN_PID.value+2),
		XHL_Error_RDM_NACKREASON_PROXY_REJECT(XHL_Error_RDM_NACKREASON_UNKNOWN_PID.value+3),
		XHL_Error_RDM_NACKREASON_WRITE_PROTECT(XHL_Error_RDM_NACKREASON_UNKNOWN_PID.value+4),
		XHL_Error_RDM_NACKREASON_UNSUPPORTED_COMMAND_CLASS(XHL_Error_RDM_NACKREASON_UNKNOWN_PID.value+5),
		XHL_Error_RDM_NACKREASON_DATA_OUT_OF_RANGE(XHL_Error_RDM_NACKREASON_UNKNOWN_PID.value+6),
		XHL_Error_RDM_NACKREASON_BUFFER_FULL(XHL_Error_RDM_NACKREASON_UNKNOWN_PID.value+7),
		XHL_Error_RDM_NACKREASON_PACKET_SIZE_UNSUPPORTED(XHL_Error_RDM_NACKREASON_UNKNOWN_PID.value+8),
		XHL_Error_RDM_NACKREASON_SUB_DEVICE_OUT_OF_RANGE(XHL_Error_RDM_NACKREASON_UNKNOWN_PID.value+9),
		XHL_Error_RDM_NACKREASON_PROXY_BUFFER_FULL(XHL_Error_RDM_NACKREASON_UNKNOWN_PID.value+10),

		XHL_Error_OTP_WR_ENABLE_INVALID(XHL_Error_RDM_NACKREASON_UNKNOWN_PID.value+11),

		XHL_Error_OTP_SOME_BITS_ALREADY_PROGRAMMED(XHL_Error_RDM_NACKREASON_UNKNOWN_PID.value+12),

		XHL_Error_OTP_ALL_DATA_OR_MASK_ZERO(XHL_Error_RDM_NACKREASON_UNKNOWN_PID.value+13),

		XHL_Error_OTP_WRITE_ACCESS_LOCKED(XHL_Error_RDM_NACKREASON_UNKNOWN_PID.value+14),

		XHL_Error_OTP_READ_DATA_MISMATCH(XHL_Error_RDM_NACKREASON_UNKNOWN_PID.value+15),

		XHL_Error_OTP_USB_ID_ENABLED(XHL_Error_RDM_NACKREASON_UNKNOWN_PID.value+16),

		XHL_Error_OTP_ETH_MAC_ENABLED(XHL_Error_RDM_NACKREASON_UNKNOWN_PID.value+17),

		XHL_Error_OTP_AESKEY_ENABLED(XHL_Error_RDM_NACKREASON_UNKNOWN_PID.value+18),

		XHL_Error_OTP_ILLEGAL_BANK(XHL_Error_RDM_NACKREASON_UNKNOWN_PID.value+19),

		XHL_Error_OTP_SHUFFLER_CONFIG_NOT_VALID(XHL_Error_RDM_NACKREASON_UNKNOWN_PID.value+20),

		XHL_Error_OTP_SHUFFLER_NOT_ENABLED(XHL_Error_RDM_NACKREASON_UNKNOWN_PID.value+21),

		XHL_Error_OTP_SHUFFLER_CAN_ONLY_PROG_SINGLE_KEY(XHL_Error_RDM_NACKREASON_UNKNOWN_PID.value+22),

		XHL_Error_OTP_ILLEGAL_PROGRAM_DATA(XHL_Error_RDM_NACKREASON_UNKNOWN_PID.value+23),

		XHL_Error_OTP_OTP_READ_ACCESS_LOCKED(XHL_Error_RDM_NACKREASON_UNKNOWN_PID.value+24),

		XHL_Error_Invalid_File_Format(XHL_Error_RDM_NACKREASON_UNKNOWN_PID.value+25),

		XHL_Error_InvalidShow(XHL_Error_RDM_NACKREASON_UNKNOWN_PID.value+26),

		XHL_Error_Show_SceneContainsTooMuchSteps(XHL_Error_RDM_NACKREASON_UNKNOWN_PID.value+27),

		XHL_Error_Nap_WrongNapFile(XHL_Error_RDM_NACKREASON_UNKNOWN_PID.value+28),

		XHL_Error_Nap_MissingHwuidNotAllowed(XHL_Error_RDM_NACKREASON_UNKNOWN_PID.value+29),

		XHL_Error_Nap_DeviceDestroyed(XHL_Error_RDM_NACKREASON_UNKNOWN_PID.value+30),

		XHL_Error_Show_SceneTakeTooMuchTime(XHL_Error_RDM_NACKREASON_UNKNOWN_PID.value+31),

		/**
		 * Equals 155 + 32 = 187, one past the 186 held by XHL_Error_Show_SceneTakeTooMuchTime.
		 */
		XHL_Error_Count(XHL_Error_RDM_NACKREASON_UNKNOWN_PID.value+32);


		private final int value;

		XHL_ErrorCode(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}
	}

	/**
	 * Cache searched by getBusConfiguration for a wrapper whose native pointer matches.
	 */
	private ArrayList<XHL_BusConfiguration> busConfigurationList = new ArrayList<>();

	/**
	 * Native error code by value; a code with no constant gives XHL_Error_UnknownError.
	 */
	private static XHL_ErrorCode errorCodeOf(int value)
	{
		// Linear scan in declaration order, so -1 gives XHL_Error_NotSet and the shared value 0
		// gives XHL_Error_NoError rather than XHL_Success.
		for (XHL_ErrorCode c : XHL_ErrorCode.values()) if (c.getValue() == value) return c;
		return XHL_ErrorCode.XHL_Error_UnknownError;
	}

	/**
	 * Native bus type by value; a value with no constant gives BT_Unknown.
	 */
	private static XHL_Bus.BusType busTypeOf(int value)
	{
		for (XHL_Bus.BusType b : XHL_Bus.BusType.values()) if (b.getValue() == value) return b;
		return XHL_Bus.BusType.BT_Unknown;
	}

	/**
	 * Listeners run on a new thread, so the caller returns before any callback executes; that
	 * thread holds the listeners lock for the whole loop, so pending add or remove calls wait
	 * until it ends.
	 */
	private void OnBusError(final int busType, final int aErrorCode)
	{
		new Thread(new Runnable() {
			public void run()
			{
				synchronized (listeners)
				{
					for (CallBackEnumerate c : listeners)
					{
						// Native codes are values, not ordinals: the ordinals are shifted by
						// XHL_Error_NotSet (-1), BT_Unknown (-1) and the shared value 0.
						c.OnBusError(busTypeOf(busType), errorCodeOf(aErrorCode));
					}
				}
			}
		}).start();
	}

	/**
	 * Same fan-out as OnBusError, except that supportState is used as an ordinal of
	 * XHL_Bus.SupportState rather than a value, so it must lie between 0 and values().length - 1.
	 */
	private void OnDeviceFound(final int supportState, final String name, final String description)
	{
		new Thread(new Runnable() {
			public void run()
			{
				synchronized (listeners)
				{
					for (CallBackEnumerate c : listeners)
					{
						c.OnDeviceFound(XHL_Bus.SupportState.values()[supportState], name, description);
					}
				}
			}
		}).start();
	}

	/**
	 * Unlike the other enumerate handlers, this one runs the listeners on the calling thread while
	 * holding the listeners lock, so every callback's OnEndEnumerate has returned before this
	 * method does.
	 */
	private void OnEndEnumerate(int errorIndex)
	{
		synchronized (listeners)
		{
			for(CallBackEnumerate c : listeners)
			{
				c.OnEndEnumerate(errorCodeOf(errorIndex));
			}
		}
	}

	// ========
	// Hot plug
	// ========

	private long jlibXHW;
	/**
	 * Native handles of the two listener registrations made in libXHW(); destroyInstance() passes
	 * them back for removal and then sets them to 0.
	 */
	private long jlistener;
	private long jlistenerHotPlug;
	private Object enumerateLock = new Object();

	/**
	 * Private, so only libXHW() builds an instance; jXHL() creates the native object whose handle
	 * later native calls receive, and all three lists start empty.
	 */
	private XHL()
	{
		jlibXHW = NativeXHL.jXHL();
		devices = new ArrayList<>();
		listeners = new ArrayList<>();
		listenersHotPlug = new ArrayList<>();
	}

	/**
	 * The list change runs on a new thread after this method returns, so the callback may miss
	 * events raised right after the call, and an add quickly followed by removeCallBackEnumerate
	 * has no guaranteed order.
	 */
	public void addCallBackEnumerate(final CallBackEnumerate aCallBackEnumerate)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				synchronized (listeners)
				{
					listeners.add(aCallBackEnumerate);
				}
			}
		}).start();
	}

	/**
	 * <p>Enable a Bus.</p>
	 * @param busType BuType to activate.
	 * @return True if success.
	 */
	public boolean enableBus(XHL_Bus.BusType busType)
	{
		// Passes the enum's native value, not its ordinal.
		return NativeXHL.jenableBus(jlibXHW,busType.getValue());
	}

	/**
	 * <p>This function launch a detection of all DAS devices.</p>
	 * <p>In order to be able to be called from anywhere, this implementation is performed in a Thread.</p>
	 */
	public void enumerate()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The boolean result of jenumerate is dropped here; enumerateSync() returns it
				// instead.
				NativeXHL.jenumerate(jlibXHW);
			}
		}).start();
	}

	/**
	 * <p>Give the last error code.</p>
	 * @return Last error code.
	 */
	public XHL_ErrorCode getLastError() 
	{
		// Same lookup as errorCodeOf: the first constant in declaration order whose value matches,
		// with XHL_Error_UnknownError kept when none does.
		XHL_ErrorCode ret = XHL_ErrorCode.XHL_Error_UnknownError;
		int errorCode = NativeXHL.jgetLastError(jlibXHW);
		for(XHL_ErrorCode c : XHL_ErrorCode.values())
		{
			if(c.getValue() == errorCode)
			{
				ret = c;
				break;
			}
		}
		return ret;
	}

	/**
	 * <p>Give the last error description.</p>
	 * 
	 * @return The last error description.
	 */
	public String getLastErrorDescription() {return NativeXHL.jgetLastErrorDescription(jlibXHW);}

	/**
	 * <p>Remove a Bus.</p>
	 * @param busType BuType to deactivate.
	 */
	public void disableBus(XHL_Bus.BusType busType)
	{
		NativeXHL.jdisableBus(jlibXHW,busType.getValue());
	}

	/**
	 * <p>Remove a callBack.</p>
	 */
	public void removeCallBackEnumerate(final CallBackEnumerate aCallBackEnumerate)
	{
		// Runs on its own thread, like addCallBackEnumerate, so the callback can still receive
		// events until that thread obtains the listeners lock.
		new Thread(new Runnable()
		{
			public void run()
			{
				synchronized (listeners)
				{
					listeners.remove(aCallBackEnumerate);
				}
			}
		}).start();
	}

	/**
	 * <p>Refresh the list of WiFi networks.</p>
	 */
	public void refreshNetworksList()
	{
		NativeXHL.jrefreshNetworksList(jlibXHW);
	}

	/**
	 * Enumerate callbacks; every read and change shown here synchronizes on the list itself.
	 */
	private ArrayList<CallBackEnumerate> listeners;

	/**
	 * <p>Give the DAS Software number for the library.</p>
	 * @return XHL DAS Software number, or null if it is not a known one.
	 */
	public XHL_SoftwareCode getSoftware()
	{
		// jgetSoftware is queried again on every pass; the first constant whose value matches
		// wins, so a native 20 gives XHL_SC_DVC4, and a number with no constant gives null.
		for(int i = 0; i < XHL_SoftwareCode.values().length; i++)
		{
			if(XHL_SoftwareCode.values()[i].getValue() == NativeXHL.jgetSoftware(jlibXHW))
			{
				return XHL_SoftwareCode.values()[i];
			}
		}
		return null;
	}

	/**
	 * <p>Give the version name of the library.</p>
	 * @return Version name.
	 */
	public String getVersionName()
	{
		return NativeXHL.jgetVersionName();
	}

	/**
	 * Local wrappers added by onDeviceArrival and refreshDevicesList and removed by onDeviceLeft
	 * and refreshDevicesList; every access locks the list itself.
	 */
	private ArrayList<XHL_Device> devices;

	/**
	 * <p>Give the version number of the library.</p>
	 * 
	 * @return Version number of the library.
	 */
	public int getVersionNumber() {return NativeXHL.jgetBackEndVersionNumber();}

	/**
	 * <p>This function removes a callBack.</p>
	 */
	public void removeCallBackHotPlug(final CallBackHotPlug aCallBackHotPlug)
	{
		// Deferred to a new thread, so the removal takes effect only once that thread obtains the
		// hot-plug lock.
		new Thread(new Runnable()
		{
			public void run()
			{
				synchronized (listenersHotPlug)
				{
					listenersHotPlug.remove(aCallBackHotPlug);
				}
			}
		}).start();
	}

	/**
	 * <p>This function initializes Sushi.</p>
	 * @return True if success.
	 */
	public boolean initializeSushi()
	{
		return NativeXHL.jinitializeSushi(jlibXHW);
	}

	/**
	 * <p>Set software to use.</p>
	 * @param software software to use.
	 * @param version version to use.
	 * @param profile : profile to use.
	 */
	public void setSoftware(final XHL_SoftwareCode software, final String version, final XHL_SoftwareProfile profile)
	{
		// Sends the software's native value directly, and the profile object reference is handed
		// to the native call as given.
		NativeXHL.jsetSoftware(jlibXHW, software.value, version, profile);
	}

	/**
	 * Hot-plug callbacks; onDeviceLeft iterates a copy taken under the lock, while the other
	 * handlers iterate the list while holding it.
	 */
	private ArrayList<CallBackHotPlug> listenersHotPlug;

	/**
	 * <p>Give the compilation date of the library.</p>
	 * 
	 * @return Compilation date of the library.
	 */
	public long getCompilationDate() {return NativeXHL.jgetCompilationDate();}

	/**
	 * Native instance handle; it reads 0 once destroyInstance() has run on this object.
	 */
	public long getCppPtr()
	{
		return jlibXHW;
	}

	/**
	 * <p>This function gives a XHL_Device with its index.</p>
	 * @param index index to retrieve.
	 * @return Matching XHL_Device, null if the index is out of range.
	 */
	public XHL_Device getDevice(int index)
	{
		// A new wrapper is built on each call, so two calls for the same index give different
		// objects with the same native pointer; compare devices by getCppPtr(), as onDeviceLeft
		// and refreshDevicesList do.
		if (index >= NativeXHL.jgetDeviceCount(jlibXHW))
		{
			return null;
		}
		return new XHL_Device(NativeXHL.jgetDevice(jlibXHW, index));
	}

	/**
	 * @return Number of devices known by the native library.
	 */
	public int getDeviceCount()
	{
		// The native count is narrowed to int by the cast.
		return (int) NativeXHL.jgetDeviceCount(jlibXHW);
	}

	static public void destroyInstance() 
	{
		// With no instance there is nothing to tear down, so extra calls have no effect.
		if(libXHW == null) return;

		// Teardown order: the USB bus singleton first, then both native listener registrations,
		// then the native instance. The Java fields are zeroed only afterwards, and clearing
		// libXHW lets the next libXHW() call build a fresh instance.
		XHL_AndroidUsbBus.destroyInstance();

		NativeXHL.jremoveCallBackEnumerate(libXHW.jlibXHW, libXHW.jlistener);
		libXHW.jlistener = 0;

		NativeXHL.jremoveCallBackHotPlug(libXHW.jlibXHW, libXHW.jlistenerHotPlug);
		libXHW.jlistenerHotPlug = 0;

		NativeXHL.jdestroyInstance();

		libXHW.jlibXHW = 0;
		libXHW = null;
	}

	public static String getXHLSourceString(Context context)
	{
		// Kept when there is no AssetManager, or when opening, reading, parsing or the key lookup
		// throws, since any such Exception is caught and logged.
		String result = XHL_SOURCE_UNKNOWN;

		AssetManager am = context.getAssets();
		if (am != null)
		{
			InputStream inputStream = null;
			try
			{
				inputStream = am.open(XHL_PROPERTIES_JSON_ASSET_FILE);
				String jsonString = readAllToString(inputStream);
				JSONObject jSourceProp = new JSONObject(jsonString);
				result = jSourceProp.getString(XHL_PROPERTY_SOURCE);
			}
			catch (Exception e)
			{
				Log.e(LOG_TAG, "Unable to get XHL properties", e);
			}
			finally
			{
				// The stream is closed on every path; a failure to close is ignored and leaves the
				// result unchanged.
				if (inputStream != null)
				{
					try
					{
						inputStream.close();
						inputStream = null;
					}
					catch (IOException ignored)
					{
						//Ignored
					}
				}
			}
		}

		return  result;
	}

	/**
	 * Calculation of sunset and sunrise. The values are milliseconds starting from midnight.
	 */
	public static Pair<Long, Long> getSunriseAndSunsetAtPos(Calendar calendar, int timezone, double lattitude, double long2)
	{
		// Calendar.MONTH counts from 0, hence the +1: a calendar set to March 5 yields
		// YearMonthDay(year, 3, 5).
		YearMonthDay yearMonthDay = new YearMonthDay(
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH)
		);

		MillisecondPair millisecondPair = new MillisecondPair();

		// The native call fills millisecondPair in place, and the returned pair holds its two
		// fields in order; for example, 23400000 stands for 06:30.
		NativeXHL.jgetSunriseAndSunsetAtPos(yearMonthDay, timezone, lattitude, long2, millisecondPair);

		return new Pair<Long, Long>(millisecondPair.millisecond1, millisecondPair.millisecond2);
	}

	/**
	 * Reads in 1024-byte chunks until read() returns -1, and a read of 0 bytes simply loops again.
	 * An empty stream gives an empty string. The stream is left open for the caller to close, as
	 * getXHLSourceString does.
	 */
	public static String readAllToString(InputStream aInputStream) throws IOException
	{
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		int bytesReaded;

		while (true)
		{
			bytesReaded = aInputStream.read(buff);
			if (bytesReaded < 0)
			{
				break;
			}
			byteArrayOutputStream.write(buff, 0, bytesReaded);
		}

		// ByteArrayOutputStream.toString() decodes the bytes with the platform default charset.
		return byteArrayOutputStream.toString();
	}

	/**
	 * <p>This function attempts to find a DAS device with a given UID.</p>
	 *
	 * @param UID UID (hardware Id) to search.
	 * @param maxNumberOfEnumeration Number of attempt to find the requested UID.
	 * @param forceEnumeration If true a new enumerate will be performed before trying to find it.
	 * @return XHL_Device wrapping the native result.
	 */
	public XHL_Device waitForDeviceWithUID(final String UID,final int maxNumberOfEnumeration,final boolean forceEnumeration)
	{
		// The native result is always wrapped, so the returned object is never null; whether a
		// device was found has to be judged from the wrapper.
		return new XHL_Device(NativeXHL.jwaitForDeviceWithUID(jlibXHW, UID, maxNumberOfEnumeration, forceEnumeration));
	}

	public static XHL libXHW()
	{
		if(XHL.libXHW == null)
		{
			// The library must be loaded before the constructor, which calls into native code
			// through jXHL.
			// Without the .so (as under Robolectric) the Java native layer of
			// com.gartaro.xhl.declaration serves alone.
			try
			{
				System.loadLibrary("XHardwareLibrary");
			}
			catch (UnsatisfiedLinkError e)
			{
				Log.w(LOG_TAG, "libXHardwareLibrary not found", e);
			}
		
			XHL.libXHW = new XHL();
			// The instance itself is registered for both enumerate and hot-plug events, and the
			// returned handles are kept for destroyInstance() to unregister.
			XHL.libXHW.jlistener = NativeXHL.jaddCallBackEnumerate(XHL.libXHW.jlibXHW, XHL.libXHW);
			XHL.libXHW.jlistenerHotPlug = NativeXHL.jaddCallBackHotPlug(XHL.libXHW.jlibXHW, XHL.libXHW);
		}
		return XHL.libXHW;
	}

	public void enumerateAsync()
	{
		NativeXHL.jenumerateAsync(jlibXHW);
	}

	/**
	 * <p>
	 *     Tell if a enumerateAsync is running
	 * </p>
	 * @return true if a enumerate async is running
	 */
	public boolean enumerateAsyncIsRunning()
	{
		return NativeXHL.jenumerateAsyncIsRunning(jlibXHW);
	}

	/**
	 * <p>
	 *     This will block current thread until the enumerateAsync async
	 *     is done.
	 * </p>
	 * @return true if enumerateAsync is finished.
	 */
	public boolean enumerateAsyncWaitFor()
	{
		boolean ret = NativeXHL.jenumerateAsyncWaitFor(jlibXHW);
		return ret;
	}

	public boolean enumerateSync()
	{
		// Runs jenumerate on the calling thread and returns its result, unlike enumerate(), which
		// runs it on a new thread.
		return (NativeXHL.jenumerate(jlibXHW));
	}

	/**
	 * Searches only the local list, matching UIDs regardless of case and returning the first hit;
	 * entries or UIDs that are null are skipped, and null is returned when nothing matches.
	 */
	public XHL_Device getDevice(String uidRequested)
	{
		synchronized (devices)
		{
			for(XHL_Device d : devices)
			{
				if(d == null || d.getUID() == null) continue;
				if(d.getUID().compareToIgnoreCase(uidRequested) == 0)
				{
					return d;
				}
			}
		}
		return null;
	}

	public XHL_BusConfiguration getBusConfiguration(XHL_Bus.BusType busType)
	{
		// Returns the cached wrapper whose pointer equals the native one; otherwise the bus type
		// builds a new wrapper for that pointer, which is not added to busConfigurationList here.
		long cppPtr = NativeXHL.jgetBusConfiguration(this.jlibXHW, busType.getValue());

		for (XHL_BusConfiguration busConfiguration : busConfigurationList)
		{
			if (busConfiguration.getCppPtr() == cppPtr)
			{
				return busConfiguration;
			}
		}

		return busType.createInstance(cppPtr);
	}

	/**
	 * The wrapper is stored before the listeners run, so getDevice(String) can already find the
	 * device while the hot-plug callbacks are pending on their thread. supportState is an ordinal
	 * of XHL_Bus.SupportState, while busType is a value. Always returns true.
	 */
	private boolean onDeviceArrival(final long cppPtr, final int supportState, final int busType, final String name, final String description)
	{
		final XHL_Device device = new XHL_Device(cppPtr);
		synchronized (devices)
		{
			devices.add(device);
		}

		new Thread(new Runnable() {
			public void run()
			{
				synchronized (listenersHotPlug)
				{
					for (CallBackHotPlug h : listenersHotPlug)
					{
						h.onDeviceArrival(device,
											XHL_Bus.SupportState.values()[supportState],
											busTypeOf(busType),
											name,
											description);
					}
				}
			}
		}).start();

		return true;
	}

	/**
	 * Returns true on every path. When the native list no longer holds the pointer, the loop
	 * leaves lastOne at the last device checked, or null if the list is empty, and the method
	 * returns without notifying anyone.
	 */
	private boolean onDeviceLeft(long cppPtr, int busType)
	{
		XHL_Device lastOne =null;

		// Each getDevice(i) builds a new wrapper, so the match is made on the native pointer, not
		// on object identity.
		for (int i=0; i <libXHW.getDeviceCount(); i++)
		{
			lastOne = libXHW().getDevice(i);

			if (lastOne.getCppPtr() == cppPtr)
			{
				break;
			}
		}

		if (lastOne == null || lastOne.getCppPtr() != cppPtr)
		{
			return true;
		}

		// The device leaves the local list too, so getDevice(String) no longer finds it.
		synchronized (devices)
		{
			// Walks backwards so that removing an entry does not shift the ones still to be
			// visited; every entry with that pointer is removed.
			for (int i = devices.size() - 1; i >= 0; i--)
			{
				if (devices.get(i).getCppPtr() == cppPtr) devices.remove(i);
			}
		}

		// Listeners receive a new wrapper for the pointer rather than the one stored by
		// onDeviceArrival.
		final XHL_Device lastOneFinal = new XHL_Device(cppPtr);

		// Listeners are called on this thread from a copy taken under the lock, so a callback can
		// change the hot-plug list without affecting this loop.
		final ArrayList<CallBackHotPlug> listenersCopy;
		synchronized (listenersHotPlug)
		{
			listenersCopy = new ArrayList<CallBackHotPlug>(listenersHotPlug);
		}
		for (CallBackHotPlug h : listenersCopy)
		{
			h.onDeviceLeft(lastOneFinal, busTypeOf(busType));
		}

		return true;
	}

	private void onDeviceListChanged()
	{
		// The local list is rebuilt only while no async enumerate is running; the listeners are
		// notified either way, on a new thread.
		if(!NativeXHL.jenumerateAsyncIsRunning(jlibXHW))
		{
			synchronized (devices)
			{
				refreshDevicesList();
			}
		}

		new Thread(new Runnable() {
			public void run()
			{
				synchronized (listenersHotPlug)
				{
					for (CallBackHotPlug h : listenersHotPlug) {
						h.onDeviceListChanged();
					}
				}
			}
		}).start();
	}

	/**
	 * The caller must hold the devices lock, as onDeviceListChanged does. Both passes match on the
	 * native pointer. Example: local [A, B] and native [B, C] give [A, B, C] after the first pass
	 * and [B, C] after the second.
	 */
	private void refreshDevicesList()
	{
		// Add native devices not yet in the local list
		for (long index=0; index < NativeXHL.jgetDeviceCount(jlibXHW); index++)
		{
			boolean found = false;
			for(int i = 0; i < devices.size(); i++)
			{
				if( devices.get(i).getCppPtr() == NativeXHL.jgetDevice(jlibXHW, index))
				{
					found = true;
				}
			}

			if(!found)
			{
				devices.add(new XHL_Device(NativeXHL.jgetDevice(jlibXHW, index)));
			}
		}

		// Remove local devices the native library no longer knows
		for(int i = devices.size() -1; i>=0; i--)
		{
			int flag=1;
			for (int j = 0; j < NativeXHL.jgetDeviceCount(jlibXHW); j++)
			{
				if ((devices.get(i).getCppPtr()) == NativeXHL.jgetDevice(jlibXHW, j))
				{
					flag = 0;
				}
			}
			if (flag == 1)
			{
				devices.remove(i);
			}
		}
	}

	/**
	 * Deferred to a new thread, like addCallBackEnumerate, so events raised just after this call
	 * may not reach the new callback.
	 */
	public void addCallBackHotPlug(final CallBackHotPlug aCallBackHotPlug)
	{
		new Thread(new Runnable()
		{
			public void run()
			{

				synchronized (listenersHotPlug)
				{
					listenersHotPlug.add(aCallBackHotPlug);
				}
			}
		}).start();
	}
}
