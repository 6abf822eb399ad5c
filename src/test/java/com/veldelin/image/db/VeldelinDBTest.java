/*
 * Checks the three tables that share one VeldelinDB database: ImageListTable keeps whole Picture
 * rows, LikeImageTable keeps picture ids, and LikeCommentTable keeps comment ids paired with their
 * picture id. Each table is built on db.getDatabase() and goes through insert, lookup, list query
 * and delete, and the database is closed at the end.
 */
package com.veldelin.image.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.veldelin.image.model.Picture;

import server.ImageServer;

/**
 * The favourite, liked picture and liked comment tables through VeldelinDB.
 */
@RunWith(RobolectricTestRunner.class)
public class VeldelinDBTest {

	@BeforeClass
	public static void startServer() {
		ImageServer.start(); // the app's start-up asks its server for the suggested apps
	}

	@Test
	public void favouritesAndLikesAreStoredQueriedAndDeleted() throws Exception {
		// Two pictures are parsed from JSON with unquoted keys, and the second differs in id,
		// title, date, file type and comment count.
		List<Picture> pictures = Picture.constructPictureList(new JSONArray("["
				+ "{id:7,biaoti:'Cat',dianjishu:1,riqi:'2013-01-02 10:00:00',leibie:'Pets',zuozhe:'ann',"
				+ "leibieid:2,xihuan:5,width:200,height:300,tupiandizhi2:'t7.jpg',tupiandizhi1:'p7.jpg',pinglun:3},"
				+ "{id:8,biaoti:'Dog',dianjishu:1,riqi:'2013-01-03 10:00:00',leibie:'Pets',zuozhe:'bob',"
				+ "leibieid:2,xihuan:6,width:200,height:300,tupiandizhi2:'t8.gif',tupiandizhi1:'p8.gif',pinglun:0}]"));
		VeldelinDB db = new VeldelinDB(RuntimeEnvironment.getApplication());

		ImageListTable favourites = new ImageListTable(db.getDatabase());
		for (Picture picture : pictures) {
			assertTrue(favourites.insert(picture));
		}
		assertTrue(favourites.isImageStored(7));
		// query(0) returns both rows with Dog first, which is id 8, inserted second and dated a
		// day later, and each row keeps tupiandizhi1 as its imageUrl.
		List<Picture> stored = favourites.query(0);
		assertEquals(2, stored.size());
		assertEquals("Dog", stored.get(0).biaoti);
		assertEquals("p7.jpg", stored.get(1).imageUrl);
		// delete reports how many rows it removed, here 1 for the single row with id 7.
		assertEquals(1, favourites.delete(7));
		assertFalse(favourites.isImageStored(7));

		LikeImageTable likes = new LikeImageTable(db.getDatabase());
		assertTrue(likes.insert(7));
		assertTrue(likes.isImageLiked(7));
		assertFalse(likes.isImageLiked(8));
		assertEquals(Arrays.asList(7), likes.getLikeIdList());
		assertEquals(1, likes.delete(7));
		assertFalse(likes.isImageLiked(7));

		LikeCommentTable commentLikes = new LikeCommentTable(db.getDatabase());
		// Comment 40 is liked under picture 7, so it is listed for picture 7 while picture 8 gets
		// an empty list.
		assertTrue(commentLikes.insert(40, 7));
		assertTrue(commentLikes.isCommentLiked(40));
		assertEquals(Arrays.asList(40), commentLikes.getLikePIdListOfImage(7));
		assertEquals(0, commentLikes.getLikePIdListOfImage(8).size());
		db.close();
	}
}
