/*
 * Native image operations of com.ixdator.android.eraser.EraserActivity, on ARGB pixel arrays:
 * the colour flood fill of the auto tool and the marker-controlled watershed of the extractor.
 */
#include <jni.h>
#include <stdlib.h>

#define ALPHA(p) (((unsigned int) (p)) >> 24)
#define CHANNEL(p, shift) ((((unsigned int) (p)) >> (shift)) & 0xff)
#define KEEP 1
#define REMOVE 2
#define LEVELS 256

static int near_colour(jint pixel, jint seed, double threshold) {
	int shift;
	if (ALPHA(pixel) == 0) {
		return 0;
	}
	for (shift = 0; shift <= 16; shift += 8) {
		if (abs((int) CHANNEL(pixel, shift) - (int) CHANNEL(seed, shift)) > threshold) {
			return 0;
		}
	}
	return 1;
}

/* The 4 neighbours of pixel i, -1 where the image ends. */
static void neighbours(int i, int width, int height, int next[4]) {
	int x = i % width, y = i / width;
	next[0] = x > 0 ? i - 1 : -1;
	next[1] = x < width - 1 ? i + 1 : -1;
	next[2] = y > 0 ? i - width : -1;
	next[3] = y < height - 1 ? i + width : -1;
}

/*
 * Makes transparent the 4-connected region around (x, y) whose pixels differ from the seed's colour
 * by at most the activity's mAutoThreshold in each of R, G and B. Transparent pixels stop the fill.
 */
JNIEXPORT void JNICALL Java_com_ixdator_android_eraser_EraserActivity_nativeFloodFill(JNIEnv *env,
		jobject thiz, jintArray pixelArray, jint width, jint height, jint x, jint y) {
	jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mAutoThreshold", "D");
	double threshold = (*env)->GetDoubleField(env, thiz, field);
	jint *pixels = (*env)->GetIntArrayElements(env, pixelArray, NULL);
	int *stack = malloc(sizeof(int) * width * height);
	int top = 0, next[4], k;
	jint seed = pixels[y * width + x];
	if (stack != NULL && ALPHA(seed) != 0) {
		pixels[y * width + x] = 0;
		stack[top++] = y * width + x;
	}
	while (top > 0) {
		neighbours(stack[--top], width, height, next);
		for (k = 0; k < 4; k++) {
			if (next[k] >= 0 && near_colour(pixels[next[k]], seed, threshold)) {
				pixels[next[k]] = 0;
				stack[top++] = next[k];
			}
		}
	}
	free(stack);
	(*env)->ReleaseIntArrayElements(env, pixelArray, pixels, 0);
}

/* The colour edge strength between two pixels: the largest difference of any channel. */
static int edge(jint a, jint b) {
	int shift, strongest = 0;
	for (shift = 0; shift <= 24; shift += 8) {
		int d = abs((int) CHANNEL(a, shift) - (int) CHANNEL(b, shift));
		if (d > strongest) {
			strongest = d;
		}
	}
	return strongest;
}

/* A queue of (pixel, label) entries in buckets by edge strength, first in first out in each. */
typedef struct {
	int *pixel, *next;
	unsigned char *label;
	int head[LEVELS], tail[LEVELS];
	int count, lowest;
} queue;

static void push(queue *q, int pixel, unsigned char label, int level) {
	int e = q->count++;
	q->pixel[e] = pixel;
	q->label[e] = label;
	q->next[e] = -1;
	if (q->tail[level] >= 0) {
		q->next[q->tail[level]] = e;
	} else {
		q->head[level] = e;
	}
	q->tail[level] = e;
	if (level < q->lowest) {
		q->lowest = level;
	}
}

static int pop(queue *q) {
	int e;
	while (q->lowest < LEVELS && q->head[q->lowest] < 0) {
		q->lowest++;
	}
	if (q->lowest == LEVELS) {
		return -1;
	}
	e = q->head[q->lowest];
	q->head[q->lowest] = q->next[e];
	if (q->head[q->lowest] < 0) {
		q->tail[q->lowest] = -1;
	}
	return e;
}

static void push_neighbours(queue *q, const jint *pixels, const unsigned char *labels, int i,
		int width, int height) {
	int next[4], k;
	neighbours(i, width, height, next);
	for (k = 0; k < 4; k++) {
		if (next[k] >= 0 && labels[next[k]] == 0) {
			push(q, next[k], labels[i], edge(pixels[i], pixels[next[k]]));
		}
	}
}

/*
 * Blue marker pixels are labelled keep and red ones remove. Both labels flood outward over the
 * image, always across the weakest colour edge first, and every pixel that ends in the remove
 * region becomes transparent. Without both labels nothing changes and false is returned.
 */
JNIEXPORT jboolean JNICALL Java_com_ixdator_android_eraser_EraserActivity_nativeWaterShed(JNIEnv *env,
		jobject thiz, jintArray pixelArray, jintArray markerArray, jint width, jint height) {
	int n = width * height, i, e, found = 0;
	jint *pixels = (*env)->GetIntArrayElements(env, pixelArray, NULL);
	jint *marker = (*env)->GetIntArrayElements(env, markerArray, NULL);
	unsigned char *labels = calloc(n, 1);
	queue q;
	for (i = 0; i < n && labels != NULL; i++) {
		if (ALPHA(marker[i]) >= 128 && CHANNEL(marker[i], 0) != CHANNEL(marker[i], 16)) {
			labels[i] = CHANNEL(marker[i], 0) > CHANNEL(marker[i], 16) ? KEEP : REMOVE;
			found |= labels[i];
		}
	}
	q.pixel = malloc(sizeof(int) * 4 * n);
	q.next = malloc(sizeof(int) * 4 * n);
	q.label = malloc(4 * n);
	if (found == (KEEP | REMOVE) && q.pixel != NULL && q.next != NULL && q.label != NULL) {
		for (i = 0; i < LEVELS; i++) {
			q.head[i] = q.tail[i] = -1;
		}
		q.count = 0;
		q.lowest = LEVELS;
		for (i = 0; i < n; i++) {
			if (labels[i] != 0) {
				push_neighbours(&q, pixels, labels, i, width, height);
			}
		}
		while ((e = pop(&q)) >= 0) {
			if (labels[q.pixel[e]] == 0) {
				labels[q.pixel[e]] = q.label[e];
				push_neighbours(&q, pixels, labels, q.pixel[e], width, height);
			}
		}
		for (i = 0; i < n; i++) {
			if (labels[i] == REMOVE) {
				pixels[i] = 0;
			}
		}
	} else {
		found = 0;
	}
	free(q.pixel);
	free(q.next);
	free(q.label);
	free(labels);
	(*env)->ReleaseIntArrayElements(env, markerArray, marker, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, pixelArray, pixels, 0);
	return found == (KEEP | REMOVE) ? JNI_TRUE : JNI_FALSE;
}
