package com.sylarex.thingview.data_access;

import static org.junit.Assert.*;

import com.sylarex.thingview.AppTestBase;
import com.sylarex.thingview.ChannelData;
import com.sylarex.thingview.ChannelShortInfo;

import java.util.List;

import org.junit.Test;

public class DatabaseManagerTest extends AppTestBase {

    @Test
    public void roundTripKeepsKeysAndDeleteRemovesOnlyThatRow() {
        DatabaseManager db = new DatabaseManager(context());
        ChannelData c = new ChannelData();
        c.setServerUrl("https://s");
        c.setId("12");
        c.setName("Mine");
        c.setApiKey("R");
        c.setUserKey("U");
        c.setPublicFlag(0);
        db.saveChannel(c);
        // Saving the same object again adds a second row, as the two distinct ids show.
        c.setPublicFlag(1);
        db.saveChannel(c);

        List<ChannelShortInfo> l = db.getChannelList();
        assertEquals(2, l.size());
        ChannelShortInfo a = l.get(0), b = l.get(1);
        assertNotEquals(a.getDbId(), b.getDbId());
        assertEquals("12", a.getId());
        assertEquals("R", a.getApiKey());
        assertEquals("U", a.getUserKey());
        assertEquals("https://s/channels/12", a.getFullUrl());
        assertFalse(a.isPublic());
        assertTrue(b.isPublic());

        db.deleteChannel(b.getDbId() + 100);
        db.deleteChannel(a.getDbId());
        l = db.getChannelList();
        assertEquals(1, l.size());
        assertEquals(b.getDbId(), l.get(0).getDbId());
    }
}
