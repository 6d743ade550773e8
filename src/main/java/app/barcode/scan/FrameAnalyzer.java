package app.barcode.scan;

import com.king.camera.scan.analyze.Analyzer;

import android.graphics.ImageFormat;

import androidx.camera.core.ImageProxy;

import com.king.camera.scan.AnalyzeResult;
import com.king.camera.scan.FrameMetadata;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import com.king.camera.scan.util.ImageUtils;

import com.google.zxing.Result;

/**
 * Only one NV21 buffer circulates at a time. While the listener or another frame holds it, new
 * frames are dropped.
 */
public abstract class FrameAnalyzer implements Analyzer {

  public final Queue buffers = new ConcurrentLinkedQueue();
  public final AtomicBoolean bufferAllocated = new AtomicBoolean(false);

  @Override
  public void analyze(ImageProxy image, Analyzer.OnAnalyzeListener listener){
    if (!bufferAllocated.get()) {
      int maxSize = image.getWidth() * image.getHeight();
      // Sized for NV21: a full luminance plane plus two quarter-size chroma planes. 640x480 gives
      // 307200 + 153600 = 460800 bytes.
      buffers.add(new byte[maxSize + maxSize/4*2]);
      bufferAllocated.set(true);
    }
    final byte[] optBuffer = (byte[]) buffers.poll();
    if(optBuffer == null){
      // With no free buffer, this frame is skipped and the listener is not called.
      return;
    }
    try{
      final int cameraOrientation = image.getImageInfo().getRotationDegrees();
      final int width = image.getWidth();
      final int height = image.getHeight();
      ImageUtils.yuv_420_888toNv21(image, optBuffer);
      Result rawResult = null;
      if (cameraOrientation == 90 || cameraOrientation == 270) {
        // rotate the luminance plane by 90 degrees
        final int maxSize = optBuffer.length;
        final byte[] data90 = new byte[maxSize];
        for(int j = 0; j < height; ++j){
          for(int i = 0; i < width; ++i){
            // Pixel (i, j) moves to row i, column height-1-j, so the rotated image is height wide
            // and width tall.
            data90[i * height + height - j - 1] = optBuffer[i + j * width];
          }
        }
        rawResult = binarize(data90, height, width);
      }else{
        rawResult = binarize(optBuffer, width, height);
      }
      if(rawResult != null){
        final FrameMetadata imageInfo = new FrameMetadata(width, height, cameraOrientation);
        // The buffer now belongs to the listener and never goes back to the queue, so the next
        // frame allocates a new one.
        bufferAllocated.set(false);//允许重新分配空间
        listener.onSuccess(new AnalyzeResult(optBuffer, ImageFormat.NV21, imageInfo, rawResult));
      }else{//没有识别到
        buffers.add(optBuffer);
        listener.onFailure(null);
      }
    }catch(Exception e){
      buffers.add(optBuffer);
      listener.onFailure(null);
    }
  }

  public abstract Result binarize(final byte[] src, final int width, final int height);
}
