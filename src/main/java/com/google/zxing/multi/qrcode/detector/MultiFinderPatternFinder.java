/*
 * Finds several QR finder-pattern triples in one binary image instead of just one. detectMulti
 * scans sampled rows with a five-run black/white/black/white/black state machine. It passes each
 * plausible run to the inherited handlePossibleCenter, which accumulates candidate centers in the
 * superclass. findTripletGroups then reads those candidates through getPossibleCenters. It sorts
 * them by module size and keeps every triple whose sizes are close and whose geometry looks like a
 * right isosceles triangle. Each kept triple is ordered and wrapped as a FinderPatternInfo.
 * NotFoundException is thrown when fewer than three candidates exist, or when no triple passes.
 */
package com.google.zxing.multi.qrcode.detector;

import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.detector.FinderPattern;
import com.google.zxing.qrcode.detector.FinderPatternFinder;
import com.google.zxing.qrcode.detector.FinderPatternInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class MultiFinderPatternFinder extends FinderPatternFinder {
    /**
     * These name the limits that findTripletGroups applies through literal values: an estimated
     * module count from 9 to 180, and a 5% relative or 0.5 absolute module-size difference.
     */
    private static final float MAX_MODULE_SUM_RATIO = 180.0f;
    private static final float MIN_MODULE_SUM_RATIO = 9.0f;
    private static final float MAX_SIZE_DIFF_RATIO = 0.05f;
    private static final float MAX_ABS_SIZE_DIFF = 0.5f;
    /**
     * Zero-length arrays passed to toArray as type hints; toArray allocates a correctly sized
     * array when the list is non-empty.
     */
    private static final FinderPatternInfo[] EMPTY_RESULT;
    private static final FinderPattern[] EMPTY_FP_ARRAY;
    private static final FinderPattern[][] EMPTY_FP_ARRAY_ARRAY;

    public MultiFinderPatternFinder(BitMatrix image, ResultPointCallback resultPointCallback) {
        super(image, resultPointCallback);
    }

    /**
     * With exactly three candidates, they are returned as the only group without any size or
     * geometry check.
     */
    private FinderPattern[][] findTripletGroups() throws NotFoundException {
        List<FinderPattern> possibleCenters = this.getPossibleCenters();
        int possibleCentersSize = possibleCenters.size();
        if (possibleCentersSize < 3) {
            throw NotFoundException.getNotFoundInstance();
        } else if (possibleCentersSize == 3) {
            return new FinderPattern[][]{(FinderPattern[]) possibleCenters.toArray(EMPTY_FP_ARRAY)};
        } else {
            // Sorting largest module size first makes diff12 and diff23 non-negative. Once one
            // candidate is too small, every later one is smaller still, so the inner loops can
            // break instead of continue.
            Collections.sort(possibleCenters, new MultiFinderPatternFinder.SizeOrderComparator());
            List<FinderPattern[]> results = new ArrayList<>();

            for (int i1 = 0; i1 < possibleCentersSize - 2; ++i1) {
                FinderPattern p1 = possibleCenters.get(i1);
                if (p1 != null) {
                    for (int i2 = i1 + 1; i2 < possibleCentersSize - 1; ++i2) {
                        FinderPattern p2 = possibleCenters.get(i2);
                        if (p2 == null) {
                            continue;
                        }
                        float diff12 = (p1.getEstimatedModuleSize() - p2.getEstimatedModuleSize()) / Math.min(p1.getEstimatedModuleSize(), p2.getEstimatedModuleSize());
                        // A pair is rejected only when the sizes differ by more than 0.5 and by at
                        // least 5%. Example: 4.0 versus 3.4 differs by 0.6 and about 17.6%, so the
                        // loop breaks. 2.0 versus 1.6 differs by only 0.4, so it is kept despite
                        // being 25% apart.
                        if (Math.abs(p1.getEstimatedModuleSize() - p2.getEstimatedModuleSize()) > 0.5f && diff12 >= 0.05f) {
                            break;
                        }

                        for (int i3 = i2 + 1; i3 < possibleCentersSize; ++i3) {
                            FinderPattern p3 = possibleCenters.get(i3);
                            if (p3 != null) {
                                float diff23 = (p2.getEstimatedModuleSize() - p3.getEstimatedModuleSize()) / Math.min(p2.getEstimatedModuleSize(), p3.getEstimatedModuleSize());
                                if (Math.abs(p2.getEstimatedModuleSize() - p3.getEstimatedModuleSize()) > 0.5f && diff23 >= 0.05f) {
                                    break;
                                }

                                FinderPattern[] test = new FinderPattern[]{p1, p2, p3};
                                // orderBestPatterns reorders the array in place into bottom-left,
                                // top-left, top-right, which the FinderPatternInfo constructor
                                // expects.
                                ResultPoint.orderBestPatterns(test);
                                FinderPatternInfo info = new FinderPatternInfo(test);
                                float dA = ResultPoint.distance(info.getBottomLeft(), info.getTopLeft());
                                float dC = ResultPoint.distance(info.getTopRight(), info.getBottomLeft());
                                float dB = ResultPoint.distance(info.getTopLeft(), info.getTopRight());
                                // dA is the left side, dB the top side and dC the diagonal.
                                // Example: dA = dB = 200 with p1's module size 4.0 gives
                                // (200+200)/8 = 50 modules.
                                float estimatedModuleCount = (dA + dB) / (p1.getEstimatedModuleSize() * 2.0f);
                                // A triple is kept when the module count is between 9 and 180
                                // inclusive and the two sides differ by less than 10%. The
                                // diagonal must also be within 10% of sqrt(dA²+dB²). Example:
                                // sides of 200 and 200 with dC = 283 give a hypotenuse of 282.84,
                                // an error near 0.06%, so the triple is accepted.
                                if (!(estimatedModuleCount > 180.0F) && !(estimatedModuleCount < 9.0F) && !(Math.abs((dA - dB) / Math.min(dA, dB)) >= 0.1f) && !(Math.abs((dC - (float) Math.sqrt((double) dA * dA + (double) dB * dB)) / Math.min(dC, (float) Math.sqrt((double) dA * dA + (double) dB * dB))) >= 0.1F)) {
                                    results.add(test);
                                }
                            }
                        }
                    }
                }
            }

            if (results.isEmpty()) {
                throw NotFoundException.getNotFoundInstance();
            } else {
                return results.toArray(EMPTY_FP_ARRAY_ARRAY);
            }
        }
    }

    public FinderPatternInfo[] detectMulti(Map<DecodeHintType, ?> hints) throws NotFoundException {
        // Only the presence of the TRY_HARDER key matters, not its value.
        boolean tryHarder = hints != null && hints.containsKey(DecodeHintType.TRY_HARDER);
        BitMatrix image = this.getImage();
        int maxI = image.getHeight();
        int maxJ = image.getWidth();
        // Samples rows every 3*height/388 pixels, with a minimum of 3. Example: a height of 1000
        // gives 3000/388 = 7; a height of 400 gives 1200/388 = 3.
        int iSkip = 3 * maxI / (4 * 97);
        if (iSkip < 3 || tryHarder) {
            iSkip = 3;
        }

        int[] stateCount = new int[5];

        for (int i = iSkip - 1; i < maxI; i += iSkip) {
            FinderPatternFinder.doClearCounts(stateCount);
            int currentState = 0;

            // Even states count black runs and odd states count white runs. A black pixel after a
            // white run moves to the next black state. A white pixel after black state 4 ends a
            // candidate, which is checked against the pattern ratios.
            for (int j = 0; j < maxJ; ++j) {
                if (image.get(j, i)) {
                    if ((currentState & 1) == 1) {
                        ++currentState;
                    }

                    ++stateCount[currentState];
                } else if ((currentState & 1) == 0) {
                    if (currentState == 4) {
                        // j is the first column after the candidate's last black run;
                        // handlePossibleCenter uses it with the five counts to locate the center.
                        if (FinderPatternFinder.foundPatternCross(stateCount) && this.handlePossibleCenter(stateCount, i, j)) {
                            currentState = 0;
                            FinderPatternFinder.doClearCounts(stateCount);
                        } else {
                            // On a failed match, the first black/white pair is dropped, so the
                            // last black/white/black runs can begin a new candidate at state 3.
                            FinderPatternFinder.doShiftCounts2(stateCount);
                            currentState = 3;
                        }
                    } else {
                        ++stateCount[++currentState];
                    }
                } else {
                    ++stateCount[currentState];
                }
            }

            // Checks a candidate that runs up to the right edge of the row, where no closing white
            // pixel was seen.
            if (FinderPatternFinder.foundPatternCross(stateCount)) {
                this.handlePossibleCenter(stateCount, i, maxJ);
            }
        }

        FinderPattern[][] patternInfo = this.findTripletGroups();
        List<FinderPatternInfo> result = new ArrayList<>();

        for (FinderPattern[] group : patternInfo) {
            // The three-candidate shortcut in findTripletGroups returns an unordered triple, so
            // every group is ordered here before it is wrapped.
            ResultPoint.orderBestPatterns(group);
            result.add(new FinderPatternInfo(group));
        }

        return result.isEmpty() ? EMPTY_RESULT : result.toArray(EMPTY_RESULT);
    }

    static {
        EMPTY_RESULT = new FinderPatternInfo[0];
        EMPTY_FP_ARRAY = new FinderPattern[0];
        EMPTY_FP_ARRAY_ARRAY = new FinderPattern[0][];
    }

    /**
     * Orders candidates by estimated module size in descending order: a positive difference
     * center2 - center1 means center2 is larger and sorts first. Equal sizes compare as 0.
     */
    private static final class SizeOrderComparator implements Serializable, Comparator<FinderPattern> {
        private SizeOrderComparator() {
        }

        @Override
        public int compare(FinderPattern center1, FinderPattern center2) {
            double value = (center2.getEstimatedModuleSize() - center1.getEstimatedModuleSize());
            if (value < 0.0) {
                return -1;
            } else {
                return value > 0.0 ? 1 : 0;
            }
        }
    }
}
