/*
 * Small array helpers: a gap-halving shell sort that also reports where each element came from, a
 * descending bubble sort, and a check that every int in an array is equal.
 */
package df.util.type;

/**
 * 
 * 排序算法
 */
public class SortUtil {

    // Sorts info ascending in place and returns the original index of each sorted element.
    public static int[] shellSort(long [] info){
     
        int i = 0;
        int j = 0;
        long temp = 0;
        int tmp_index = 0;
        int count = info.length;
        int[] index = new int[count];
        for (i = 0; i < count; i++) {
            index[i] = i;
        }

        // Gaps run count/2, count/4 and so on down to 1; e.g. {3,1,2} uses only gap 1 and ends as
        // info {1,2,3} with index {1,2,0}.
        for (int k = count / 2; k >= 1; k = k / 2) {
            for (i = k; i < count; i++) {
                temp = info[i];
                tmp_index = index[i];
                for (j = i - k; j >= 0; j -= k) {
                    if (temp > info[j]) {
                        break;
                    }
                    info[j + k] = info[j];
                    index[j + k] = index[j];
                }
                // Skipped when nothing was shifted, because temp is then still in its place.
                if (j + k != i) {
                    info[j + k] = temp;
                    index[j + k] = tmp_index;
                }
            }
        }

        return index;
    }

	// Sorts info descending in place.
	public static int[] bubbleSort(int [] info) {

		// Each pass carries the largest remaining value leftward to position i and returns the
		// same array object.
		for (int i = 0; i < info.length; i++) {
			for (int j = info.length - 1; j > i; j--) {
				if (info[j - 1] < info[j]) {
					int tempVariables = info[j - 1];
					info[j - 1] = info[j];
					info[j] = tempVariables;
				}
			}
		}

		return info;
	}
	
	// True if all values are equal.
	public static boolean sampleInt(int value[]){
		boolean isSample = false;
		// Starts at 1, so empty and one-element arrays return true.
		for(int i = 1; i < value.length; i++){
			if(value[i] != value[0]){
				return isSample;
			}
		}
		isSample = true;
		return isSample;
	}

}
