package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeNsaShow;

import java.util.ArrayList;

/**
 * Wraps a native show handle. It also keeps the zones it added and the last scene index made by
 * reindexScenes(XHL_NsaInterface), so deleteShow can free them with the show.
 */
public class XHL_NsaShow
{
    /// <summary>
    /// Specifies whether a channel contains light with just dimmer, rgb, etc
    /// </summary>
    public enum ChannelType
    {
        /// <summary>
        /// Channel controls are unknown.
        /// </summary>
    	SSL_CH_UNDEF(0),

        /// <summary>
        /// Channel contains dimmer.
        /// </summary>
    	SSL_CH_DIMMER(7),

        /// <summary>
        /// Channel contains red
        /// </summary>
    	SSL_CH_RED(25),

        /// <summary>
        /// Channel contains Green
        /// </summary>
    	SSL_CH_GREEN(26),

        /// <summary>
        /// Channel contains blue
        /// </summary>
    	SSL_CH_BLUE(27),

        /// <summary>
        /// Channel contains extra colour; colour wheel, white, amber, uv, cyan, magenta, yellow etc
        /// </summary>
    	SSL_CH_EXTRA_COLOUR(31);
    	
    	private final int value;
    	private ChannelType(int value){this.value = value;}
    	public int getValue(){return value;}
    }
    
    public enum ZoneMergeMode{
    	/// <summary>
        /// None Available
        /// </summary>
    	ZMM_NA(0),

        /// <summary>
        /// Last Takes priority
        /// </summary>
    	ZMM_Ltp(1),

        /// <summary>
        /// Zone Order. This will only work well for XML files as programmer 
        /// will not be able to load scrollers in the right order unless they
        /// are loaded in the correct priority order.
        /// </summary>
    	ZMM_ZoneOrder(2),

        /// <summary>
        /// Highest Take priority
        /// </summary>
    	ZMM_Htp(3);
    
    	private final int value;
    	private ZoneMergeMode(int value){this.value = value;}
    	public int getValue(){return value;}
    }

    public XHL_NsaShow()
    {
	    // 512 channels is one DMX universe.
	    this(512);
        
    }

    public XHL_NsaShow(int channelCount)
    {
        // The Java state is set up before the native show is created. onSetChannelCount then sizes
        // the channel info array to the same count passed to jCreateShow.
        this.channelCount = 0;
        channelInfoArray = new int[0];
        this.xhlNsaZoneList = new ArrayList<XHL_NsaZone>();
        jNsaShowHandle = NativeNsaShow.jCreateShow(channelCount);
        onSetChannelCount(channelCount);
    }

    /// <summary>
    /// Throws an exception for ensures that the show has not been deleted.
    /// </summary>
    private void checkShowHandle()
    {
        // A zero handle marks a deleted show. Only addZone, createZone and deleteShow check it;
        // the other methods pass the zero handle on.
        if (jNsaShowHandle == 0)
            throw new IllegalStateException("Show handle is zero - are you using the show after it has been deleted?");
    }

    /// <summary>
    /// Sets the channel count on the objec 
    /// </summary>
    /// <param name="channelCount"></param>
    private void onSetChannelCount(int channelCount)
    {
        this.channelCount = channelCount;
        // Each channel takes three ints, so 512 channels give 1536 entries. Replacing the array
        // drops all channel info set before.
        channelInfoArray = new int[channelCount * CHANNEL_INFO_STRIDE];
    }

    /// <summary>
    /// Add a TCA to this show.
    /// </summary>
    /// <remarks>
    /// After adding, the TCA cannot be disassociated with this show and so it should not be used
    /// once this show is deleted.
    /// </remarks>
    /// <returns>New TCA that is attached to this show</returns>
    public XHL_NsaTca addTca()
    {
        // The new TCA is not added to any list, so deleteShow leaves it alone.
        return new XHL_NsaTca(jNsaShowHandle);
    }

    /// <summary>
    /// Add a zone to this show
    /// </summary>
    /// <remarks>
    /// After adding, the zone cannot be disassociated with this show and so it should not be used
    /// once this show is deleted.
    /// </remarks>
    /// <param name="zone">Zone to be added</param>
    public void addZone(XHL_NsaZone zone)
    {
        checkShowHandle();
        NativeNsaShow.jAddZone(this.jNsaShowHandle, zone.jNsaZoneHandle);
        // Recorded so that deleteShow frees it. Adding the same zone twice records it twice, and
        // deleteZone is then called on it twice.
        xhlNsaZoneList.add(zone);
    }
    
    /// <summary>
    /// Create a zone and add it to this show
    /// </summary>
    /// <remarks>
    /// New created zone will be associated to this show and should not be used
    /// once this show is deleted.
    /// </remarks>
    /// <param name="showFlags">Flags for channels</param>
    /// <param name="categoryName">Category name</param>
    /// <returns>New created zone that is attached to this show</returns>
    public XHL_NsaZone createZone(boolean[] showFlags, String categoryName)
    {
        // Checked before the zone is built, so no native zone is created for a deleted show.
        checkShowHandle();

        XHL_NsaZone zone = new XHL_NsaZone(this.jNsaShowHandle, showFlags, categoryName);
        addZone(zone);
        return zone;
    }
    
    /// <summary>
    /// Clean up this show and all associated objects
    /// </summary>
    /// <remarks>
    /// After calling this method, the show handle has been invalidated and will throw an exception if further calls
    /// are attempted.
    /// </remarks>
    public void deleteShow()
    {
        // A second deleteShow throws, because the handle is zeroed at the end.
        checkShowHandle();

        // Free the zones
        for (XHL_NsaZone zone : xhlNsaZoneList)
        {
            // Zones are deleted before the show itself.
            zone.deleteZone();
        }
        xhlNsaZoneList.clear();

        // Free the scene index
        if (xhlSceneIndex != null)
        {
        // Only the index stored by reindexScenes(XHL_NsaInterface) is freed here. One passed to
        // reindexScenes(XHL_SceneIndex) is never stored.
        xhlSceneIndex.deleteSceneIndex();
        xhlSceneIndex = null;
        }

        // Free the show
        NativeNsaShow.jDeleteShow(this.jNsaShowHandle);
        this.jNsaShowHandle = 0;
    }

    /// <summary>
    /// Reindex all scenes referenced by the show (zone x tca). 
    /// </summary>
    /// <param name="nsaInterface">Live interface to obtain record data from to populate the index</param>
    public void reindexScenes(XHL_NsaInterface nsaInterface)
    {
        XHL_SceneIndex sceneIndex = nsaInterface.createSceneIndex();
        // Replaces any earlier index and deletes it once the show has been reindexed. The last one
        // is freed by deleteShow.
        XHL_SceneIndex previousSceneIndex = this.xhlSceneIndex;
        this.xhlSceneIndex = sceneIndex;
        reindexScenes(sceneIndex);
        if (previousSceneIndex != null)
            previousSceneIndex.deleteSceneIndex();
    }
    
    /// <summary>
    /// Calculate the and set all show channel types
    /// </summary>
    /// <param name="channelInfo">Data to calculate channel types from</param>
    public void setAllShowChannelTypes(int[] channelInfo)
    {
        NativeNsaShow.jSetAllShowChannelTypes(this.jNsaShowHandle, channelInfo);
    }

    /// <summary>
    /// Change the channel count of this show (prior data will be cleared)
    /// </summary>
    /// <param name="channelCount">New channel count for the show</param>
    public void setChannelCount(int channelCount)
    {
        // The native count changes first, then the Java array is reallocated. All channel info set
        // by setChannelsInfo is reset to zero.
        NativeNsaShow.jSetChannelCount(this.jNsaShowHandle, channelCount);
        onSetChannelCount(channelCount);
    }

    /// <summary>
    /// Set channel information for a continuous range of channels
    /// </summary>
    /// <param name="firstChannel">First channel to set</param>
    /// <param name="channelCount">Number of channels to set</param>
    /// <param name="channelStride">Increment between each channel set (a value of 1 is sensible)</param>
    /// <param name="rootType">Root channel type for channel group</param>
    /// <param name="dimmer">Whether the channels are dimmers</param>
    /// <param name="fading">Whether the channels fade</param>
    /// <param name="firstColourType">Channel type of first channel in group</param>
    /// <param name="lastColourType">Channel type of last channel in group</param>
    public void setChannelsInfo(
        int firstChannel, int channelCount, int channelStride,
        int rootType, boolean dimmer, boolean fading,
        int firstColourType, int lastColourType)
    {
        // Set the details for all channels - it will be the same for all
        int details = ((rootType & CHANNEL_INFO_DETAILS_TYPE_MASK)
                | (dimmer ? CHANNEL_INFO_DETAILS_DIMMER_FLAG : 0)
                | (fading ? CHANNEL_INFO_DETAILS_FADE_FLAG : 0));
        // With rootType 7, dimmer set and fading clear, details is 7 | 0x100 = 0x107. Type bits
        // above 0xFF are dropped. Each step moves 3 * channelStride entries.
        int stride = channelStride * CHANNEL_INFO_STRIDE;
        // Channels are zero-based here. Channel 10 starts at entry 30.
        int index = firstChannel * CHANNEL_INFO_STRIDE;
        // The last channel written, firstChannel + (channelCount - 1) * channelStride, must be
        // below the show's channel count, or this throws ArrayIndexOutOfBoundsException.
        for (int i= 0; i<channelCount; ++i)
        {
            channelInfoArray[index + CHANNEL_INFO_OFFSET_DETAILS] = details;
            channelInfoArray[index + CHANNEL_INFO_OFFSET_COLOUR_MIN] = firstColourType;
            channelInfoArray[index + CHANNEL_INFO_OFFSET_COLOUR_MAX] = lastColourType;
            index += stride;
        }
    }

    /// <summary>
    /// Set name for this show.
    /// </summary>
    public void setName(String name)
    {
        NativeNsaShow.jSetName(this.jNsaShowHandle, name);
    }

    /// <summary>
    /// Set a scene's details unconditionally
    /// </summary>
    /// <param name="index">Scene index to set</param>
    /// <param name="nsaSceneHandle">Data for scene</param>
    public void setScene(int index, long nsaSceneHandle)
    {
        NativeNsaShow.jSetScene(this.jNsaShowHandle, index, nsaSceneHandle);
    }

    /// <summary>
    /// Set the zone merge mode of this show
    /// </summary>
    /// <param name="zoneMergeMode">Mode to set</param>
    public void setZoneMergeMode(ZoneMergeMode zoneMergeMode)
    {
        NativeNsaShow.jSetZoneMergeMode(this.jNsaShowHandle, zoneMergeMode.getValue());
    }

    /// <summary>
    /// Write this show to a file in the XML format for use with nsa software
    /// </summary>
    /// <param name="fileName">File name to give to XML file</param>
    public void writeToXMLFile(String fileName)
    {
        NativeNsaShow.jWriteToXMLFile(this.jNsaShowHandle, fileName);
    }
    
    /// <summary>
    /// Calculate the and set all show channel types from the channel info set on this show
    /// </summary>
    public void setAllShowChannelTypes()
    {
    	// Sends the triplets kept on the Java side. Channels never given info go as zeros.
    	setAllShowChannelTypes(channelInfoArray);
    }
    
    /// <summary>
    /// Reindex all scenes referenced by the show (zone x tca). 
    /// </summary>
    /// <param name="sceneIndex">Object to populate with required information for this show</param>
    public void reindexScenes(XHL_SceneIndex sceneIndex)
    {
        NativeNsaShow.jReindexScenes(this.jNsaShowHandle, sceneIndex.jsceneIndex);
    }

    /**
     * Kept in step with channelInfoArray, whose length is always channelCount * 3.
     */
    int channelCount;
    long jNsaShowHandle;

    // Channel details are kept in a single array - each channel
    // occupies another triplet
	static final int CHANNEL_INFO_DETAILS_TYPE_MASK = 0xFF;
    /**
     * The flags sit above the 8-bit type field, so they never overlap a masked type.
     */
    static final int CHANNEL_INFO_DETAILS_DIMMER_FLAG = 0x100;
    static final int CHANNEL_INFO_DETAILS_FADE_FLAG = 0x200;

    /**
     * Each triplet is ordered details, first colour type, last colour type.
     */
    static final int CHANNEL_INFO_STRIDE = 3;
    static final int CHANNEL_INFO_OFFSET_DETAILS = 0;
    static final int CHANNEL_INFO_OFFSET_COLOUR_MIN = 1;
    static final int CHANNEL_INFO_OFFSET_COLOUR_MAX = 2;
    
    int[] channelInfoArray;
    ArrayList<XHL_NsaZone> xhlNsaZoneList;
    XHL_SceneIndex xhlSceneIndex;
}
