package com.lorranix.android.xml;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorranix.android.data.DataProvider;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * PropImagesPot represents a collection of images
 *
 */
@Root(strict=false)
public class PropImagesPot implements Serializable{

	private static final long serialVersionUID = 4321422535120072839L;

    @ElementList(entry="imageUrl", inline=true)
    protected List<String> imageURLList;

    /**
     * Created lazily with one slot per URL; a null slot means not yet downloaded.
     */
    protected byte[][] imagesByteData;

	public List<String> getImageURLList() {
		return imageURLList;
	}

	public void setImageURLList(List<String> imageURLList) {
		this.imageURLList = imageURLList;
	}
	/**
	 * Optionally download the requested image.
	 *
	 * @param i The index for the requested image.
	 * @param downloadNow whether to download the image if it is not cached
	 * @param size Desired width of image.
	 * @return the image, or null if it is not available
     */
	public Bitmap getImageAt(int i,boolean downloadNow, int size){

		Bitmap image = null;
        
		// With downloadNow false, only cached bytes are decoded, and an index out of range gives
		// null.
		if(downloadNow){
			image = getImageAt(i,size);
		}else{
			byte[] bytes = null;
			if (imagesByteData != null && i < imagesByteData.length) {
				bytes = imagesByteData[i];
			}
			if (bytes != null) {
				image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		}
		
		return image;
		
	}

	/**
	 * 
	 * @param i The index for the requested photo.
	 * @param size requested width for the photo.
	 * @return requested photo
     */
	public Bitmap getImageAt(int i , int size) {
		
		byte[] bytes = null;
		// If both the URL list and the byte cache are null, the following length check throws
		// NullPointerException.
		if (imagesByteData == null && imageURLList != null) {
			imagesByteData = new byte[imageURLList.size()][];
		}
		
		if(i < imagesByteData.length){
		 bytes = imagesByteData[i];
		}

		if (bytes == null && i < imageURLList.size() && imageURLList.get(i) != null) {

			// Not cached yet: download it
			StringBuilder downloadImageURL = new StringBuilder(imageURLList
					.get(i));

			// Requests a 4:3 image, e.g. size 400 gives height 300 and width 400, at quality 0.8.
			downloadImageURL.append("&height=").append((int)(size*0.75f));
			downloadImageURL.append("&width=").append(size);
			
			downloadImageURL.append("&quality=").append("0.8");
			
			bytes = DataProvider.downloadBitmapBytes(downloadImageURL
					.toString());

		}

		if (bytes != null) {
			// Successful downloads are kept so later calls for this index decode without any
			// network access.
			imagesByteData[i] = bytes;
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
		return null;
	}

	/**
	 *
	 * @param i The index for the requested photo.
	 * @return requested photo
     */
	public Bitmap getImageAt(int i) {
		
		byte[] bytes = null;
		// Same caching as getImageAt(int, int), but the URL is requested with no size or quality
		// parameters.
		if (imagesByteData == null && imageURLList != null) {
			imagesByteData = new byte[imageURLList.size()][];
		}
		
		if(i < imagesByteData.length){
		 bytes = imagesByteData[i];
		}

		if (bytes == null && i < imageURLList.size() && imageURLList.get(i) != null) {

			// Not cached yet: download it
			StringBuilder downloadImageURL = new StringBuilder(imageURLList
					.get(i));
			bytes = DataProvider.downloadBitmapBytes(downloadImageURL
					.toString());

		}

		if (bytes != null) {
			imagesByteData[i] = bytes;
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
		return null;
	}

	// Only the URL list is written: the image data is not serialized.
	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.writeObject(imageURLList == null ? null : new ArrayList<String>(imageURLList));
	}

	// Only the URL list is read: the image data is not serialized.
	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream ois) throws IOException,
			ClassNotFoundException {
		imageURLList = (List<String>) ois.readObject();
	}
}
