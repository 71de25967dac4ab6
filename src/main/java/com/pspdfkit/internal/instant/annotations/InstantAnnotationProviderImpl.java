package com.pspdfkit.internal.instant.annotations;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.annotations.AnnotationProviderImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The annotation provider of an Instant document, whose notes carry comment threads. Instant's
 * server is not part of this project: the comments live in this provider.
 */
public class InstantAnnotationProviderImpl extends AnnotationProviderImpl {

    private final Map<Annotation, List<String>> comments = new HashMap<>();

    @NonNull
    public synchronized List<String> getComments(@NonNull Annotation commentRoot) {
        final List<String> thread = comments.get(commentRoot);
        return thread == null ? new ArrayList<>() : new ArrayList<>(thread);
    }

    public synchronized void addComment(@NonNull Annotation commentRoot, @NonNull String text) {
        List<String> thread = comments.get(commentRoot);
        if (thread == null) {
            thread = new ArrayList<>();
            comments.put(commentRoot, thread);
        }
        thread.add(text);
    }

    /** Removes a comment root that no comment was added to. */
    public synchronized void softDeleteCommentRootWithoutChildren(@NonNull Annotation commentRoot) {
        if (getComments(commentRoot).isEmpty()) {
            removeAnnotationFromPage(commentRoot);
        }
    }
}
