/*
 * Menu icon image of type 14, sized at twice the menu icon size, that keeps a second bitmap with a
 * colored, blurred halo, rebuilt each time a bitmap is set. getImageBitMap loads the bitmap on
 * demand. It adds scaled sizes to the URL and looks up a database copy by the bare URL. It then
 * either reuses that copy with its metadata, or downloads a fresh bitmap and stores it back.
 * Custom serialization writes the scalar fields, then each bitmap as a flag int plus PNG bytes,
 * and readObject reads them in the same order.
 */
package com.lorranix.android.xml;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.lorranix.android.data.DataProvider;
import com.lorranix.android.db.DBhelper;
import com.lorranix.android.util.ProjectUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

/**
 * An image specific to a menu item.
 */
public class MenuImage extends Image {
    
	private static final long serialVersionUID = 1L;
	
	public final static int MENU_IMAGE_TYPE = 14;
	
	/**
	 * The glow bitmap is margin pixels larger in each dimension, with the source drawn halfMargin
	 * in from each edge to leave room for the halo; a 96x96 bitmap gives a 120x120 glow bitmap
	 * with the source at (12,12).
	 */
	int margin=24,halfMargin=margin/2,glowRadius=16;
	int glowColor=Color.rgb(0,192,255);
	/**
	 * Transient, so default serialization skips it; writeObject and readObject carry it as PNG
	 * bytes instead.
	 */
	transient Bitmap glowImage=null;
	
	public MenuImage() {
		super(MENU_IMAGE_TYPE);
		
		setImageHeight(ProjectUtil.getMenuIconSize()*2);
		setImageWidth(ProjectUtil.getMenuIconSize()*2);
		
	}

	/**
	 * Set the resulting image and build its glowing variant.
	 *
	 * @param bmp the image to show
     */
	@Override
	public  void setImageBitMap(Bitmap bmp)
	{
		image = bmp;
		
		// The alpha mask keeps only opacity, so the paint color and outer blur outline the icon's
		// shape; a null bmp throws here.
		Bitmap alpha = bmp.extractAlpha();
		
		glowImage=Bitmap.createBitmap(bmp.getWidth()+margin, bmp.getHeight()+margin, Bitmap.Config.ARGB_8888);
		Canvas c=new Canvas(glowImage);
		Paint p=new Paint();
		p.setColor(glowColor);
		p.setMaskFilter(new BlurMaskFilter(glowRadius, BlurMaskFilter.Blur.OUTER));
			
        c.drawBitmap(alpha, halfMargin,halfMargin, p);
        // Drawn after the halo at the same offset, so the unblurred original sits on top.
        c.drawBitmap(bmp, halfMargin, halfMargin, null);
		
        
    }
	
	public Bitmap getGlowBitmap() {
		return glowImage;
	}
	
	@Override
	public Bitmap getImageBitMap(boolean downloadNow){
		
		// A load happens only when there is no bitmap, the URL is known and the caller allows
		// downloading; otherwise the current bitmap is returned, possibly null.
		if(image==null && imageURL != null && downloadNow){
				StringBuffer downloadImageURL = new StringBuffer(imageURL);
			
			if(getImageHeight()>0){
				// Rounds to the nearest pixel: a height of 96 at a scale of 1.5 gives 144.5,
				// truncated to 144.
				int h = (int)(getImageHeight()*ProjectUtil.SCALE + 0.5f);
				downloadImageURL.append("&height="+h);
			}
			if(getImageWidth()>0){
				int w = (int)(getImageWidth()*ProjectUtil.SCALE + 0.5f);
				downloadImageURL.append("&width="+w);
			}
			
			DBhelper db = DBhelper.getDefaultInstace();
			try{
				
				Image objImage = db.getCachedMenuImage(imageURL);
				if(objImage != null){
					Date dbImgDate = objImage.getLastmodifiedDate();
					Date currentObjDate =  this.getLastmodifiedDate();
					String dbImgUrl = objImage.getImageURL();
					String curImgUrl = this.getImageURL();
					//if not equal then fetch from server
					if(dbImgUrl.equals(curImgUrl)){
						//db object date is null or older than the current object date
						if(dbImgDate == null || dbImgDate.compareTo(currentObjDate) < 0 ){
							//fetch fresh data and update - db timestamp is older than current object timestamp
							setImageBitMap(DataProvider.downloadBitmap(downloadImageURL.toString()));
							// Stored only when the download produced a bitmap, so a failed
							// download leaves the cached entry untouched.
							if(this.image != null){
								db.insertOrUpdateMenuImage(this);
							}
						}else{//use cache
							// Reached only when the cached URL matches and its date is not older
							// than this object's; the cached bitmap and metadata replace this
							// object's values.
							setImageBitMap(objImage.image);
							this.imageURL = objImage.imageURL;
							this.lastModifed = objImage.lastModifed;
							this.type = objImage.type;
							this.xsiType = objImage.xsiType;
						}
					}else{//urls are different
						setImageBitMap(DataProvider.downloadBitmap(downloadImageURL.toString()));
						if(this.image != null){
							db.insertOrUpdateMenuImage(this);
						}
					}
				}else{//no cache for object - fetch and insert
					setImageBitMap(DataProvider.downloadBitmap(downloadImageURL.toString()));
					if(this.image != null){
						db.insertOrUpdateMenuImage(this);
					}
				}
			}catch (Exception e) {
				// Any failure in lookup, download or store is logged and dropped, and the method
				// returns whatever image holds.
				Log.i("Image", "Exception", e);
			}
			
		}
		
		return image;
		
	}
	
	
	private void writeObject(ObjectOutputStream oos) throws IOException {
		
		oos.defaultWriteObject();
		
		oos.writeUTF(xsiType);
		oos.writeInt(getImageHeight());
		oos.writeInt(getImageWidth());
		oos.writeInt(type);
		oos.writeUTF(lastModifed);
				
		boolean doOut = false;
		byte[] bytes=null;
		// Each bitmap is preceded by an int flag: 1 followed by its PNG bytes as a byte array
		// object, or 0 with nothing after it.
		if(image!=null)
		{
			oos.writeInt(1);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			
			doOut = image.compress(Bitmap.CompressFormat.PNG, 100, stream);
			if (doOut) {
				bytes = stream.toByteArray();
				oos.writeObject(bytes);
			}
		}
		else
		{
			oos.writeInt(0);
		}
		
		if(glowImage!=null)
		{
			oos.writeInt(1);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			
			doOut = glowImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
			if (doOut) {
				bytes = stream.toByteArray();
				oos.writeObject(bytes);
			}
		}
		else
		{
			oos.writeInt(0);
		}
		
	}
	private void readObject(ObjectInputStream ois)
			throws IOException, ClassNotFoundException {
		
		ois.defaultReadObject();

		xsiType =  ois.readUTF();
		setImageHeight(ois.readInt());
		setImageWidth(ois.readInt());
		type =  ois.readInt();
		lastModifed = ois.readUTF();
		
		// A nonzero flag means a byte array object follows; the glow bitmap is restored from its
		// own PNG, not rebuilt.
		int length = ois.readInt();
		byte[] bytes;
		if(length > 0)
		{
			bytes = (byte[])ois.readObject();
			if (bytes != null && bytes.length > 0) {
				
				image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		}
		
		length = ois.readInt();
		if(length > 0)
		{
			bytes = (byte[])ois.readObject();
			if (bytes != null && bytes.length > 0) {
				
				glowImage = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		}
	}
	
}
